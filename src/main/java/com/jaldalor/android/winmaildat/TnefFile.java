/*
 * Wraps an HMEFMessage and describes each attachment as a map of index id, long filename and
 * readable size, then appends a pseudo-entry with id -1 when the body is non-empty. getAttachment
 * turns an id from that list back into a GenericAttachment. The ids are positions in
 * message.getAttachments(), so they only match while that list is unchanged.
 */
package com.jaldalor.android.winmaildat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hmef.Attachment;
import org.apache.poi.hmef.HMEFMessage;
import org.apache.poi.hmef.attribute.TNEFAttribute;
import org.apache.poi.hsmf.datatypes.MAPIProperty;
import org.apache.poi.util.LittleEndian;

public class TnefFile {


    /**
     * Map keys shared with callers that read the description maps.
     */
    public static String ATTACHMENT_ID = "id";
    public static String ATTACHMENT_LONGNAME = "longname";
    public static String ATTACHMENT_SIZE = "size";

// ------------------------------ FIELDS ------------------------------

    HMEFMessage message;

// --------------------------- CONSTRUCTORS ---------------------------

    public TnefFile(final HMEFMessage message) {
        this.message = message;
    }

// -------------------------- OTHER METHODS --------------------------

    public List<Map<String, Object>> getAttachmentDescriptionList() {
        List<Map<String, Object>> attachmentList = new ArrayList<Map<String, Object>>(); // return value
        List<Attachment> messageAttachments = message.getAttachments();
        for (int i = 0; i < messageAttachments.size(); i++) {
            Attachment attachment = messageAttachments.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(ATTACHMENT_LONGNAME, attachment.getLongFilename());
            map.put(ATTACHMENT_ID, i);
            // get Size
            String fileSize = "";
            // A present size attribute, even one of zero, yields a non-empty string ("0"), so the
            // data-sum fallback below is skipped.
            if (attachment.getMAPIAttribute(MAPIProperty.ATTACH_SIZE) != null) {
                // PT_LONG: reads all four bytes little-endian unsigned: bytes A0 86 01 00 give
                // 100000, shown as "97.7 KB".
                fileSize = Utils.readableFileSize(LittleEndian.getUInt(attachment.getMAPIAttribute(MAPIProperty.ATTACH_SIZE).getData()));
            }
            // Sums the byte lengths of all PR_ATTACH_DATA_BIN attributes, and readableFileSize
            // turns a total of zero into "0".
            if (fileSize.length() == 0) { // sum up the attachment data attributes
                int size = 0;
                for (TNEFAttribute attr : attachment.getAttributes()) {
                    if (attr.getProperty().mapiProperty != null) {
                        if (attr.getProperty().mapiProperty.equals("PR_ATTACH_DATA_BIN")) {
                            size += attr.getData().length;
                        }
                    }
                }
                fileSize = Utils.readableFileSize(size);
            }
            map.put(ATTACHMENT_SIZE, fileSize);
            attachmentList.add(map);
        }

        // add message body
        if (getBody() != null && getBody().length() > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(ATTACHMENT_LONGNAME, "messagebody.rtf");
            map.put(ATTACHMENT_ID, -1);
            // The size counts the characters of the body string, not encoded bytes.
            map.put(ATTACHMENT_SIZE, Utils.readableFileSize(message.getBody().length()));
            attachmentList.add(map);
        }
        return attachmentList;
    }

    public GenericAttachment getAttachment(final int id) {
        // Any id other than -1 indexes the attachment list directly, and an out-of-range id throws
        // IndexOutOfBoundsException.
        if (id == -1) { // get body as attachment
            return new GenericAttachment(message);
        } else {
            return new GenericAttachment(message.getAttachments().get(id));
        }
    }

    public String getSubject() {
        return message.getSubject();
    }

    public String getBody() {
        return message.getBody();
    }

}
