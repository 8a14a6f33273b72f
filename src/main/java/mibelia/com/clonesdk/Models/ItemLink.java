package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A notification or activity row pointing at another item: nType is that item's type and subject
 * its JSON text. created is "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). Rows carry no itemType, so the
 * type defaults to "Link".
 */
public class ItemLink extends Item implements Serializable {

    private String nType, subject, created, text;
    private boolean unread;

    public ItemLink(String jsonObj) {
        super(jsonObj);
        if (getType() == null) {
            setType("Link");
        }
        try {
            JSONObject j = new JSONObject(jsonObj);
            nType = str(j, "nType");
            subject = str(j, "subject");
            created = str(j, "created");
            text = str(j, "text");
            unread = j.optBoolean("unread");
        } catch (Exception e) {
        }
    }

    public String getnType() {
        return nType;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreated() {
        return created;
    }

    public String getText() {
        return text;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
