/*
 * Plain data holder for a right entry: a numeric id, a name and a list of GroupLine items, set and
 * read through getters and setters with no checks.
 */
package in.eltedor.entity;

import java.util.List;

public class GroupRight {

    private int rightId;

    private String name;

    /**
     * Package-private, unlike the other fields, so code in the same package can read it directly.
     */
    List<GroupLine> groupLineList;

    public GroupRight() {
    }

    public int getRightId() {
        return rightId;
    }

    public void setRightId(int rightId) {
        this.rightId = rightId;
    }

    public List<GroupLine> getGroupLineList() {
        return groupLineList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupLineList(List<GroupLine> groupLineList) {
        this.groupLineList = groupLineList;
    }
}
