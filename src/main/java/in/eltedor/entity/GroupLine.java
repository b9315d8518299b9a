package in.eltedor.entity;

/**
 * A line of a GroupRight group. No code reads its members yet.
 */
public class GroupLine {
}
