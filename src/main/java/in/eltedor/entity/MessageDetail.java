package in.eltedor.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A message of the user's message list. read is set on the client: 1 read, 0 unread.
 */
public class MessageDetail implements Serializable, Comparable {

    private int messageId;

    private String title;

    private String content;

    private String url;

    private String createTime;

    private int read;

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    /**
     * Newest first: a higher messageId comes before a lower one.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        MessageDetail detail = (MessageDetail) o;
        // Integer.compare on swapped arguments avoids the overflow a subtraction could give; ids 7
        // and 3 put 7 first.
        return Integer.compare(detail.getMessageId(), getMessageId());
    }

    /**
     * Two details are the same message when their ids match, whatever their read state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass rather than instanceof, so a subclass instance never equals a MessageDetail.
        if (o == null || getClass() != o.getClass())
            return false;

        MessageDetail that = (MessageDetail) o;

        return messageId == that.messageId;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, matching equals, which looks only at messageId.
        return messageId;
    }
}
