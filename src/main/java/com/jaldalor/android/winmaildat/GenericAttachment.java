/*
 * Wraps either one TNEF attachment or a whole message body as a filename plus a byte array, with
 * body recording which constructor built it. Attachments take their name from the long filename,
 * then the short filename, then "attachment" plus any extension.
 */
package com.jaldalor.android.winmaildat;

import org.apache.poi.hmef.Attachment;
import org.apache.poi.hmef.HMEFMessage;

public class GenericAttachment {

    public byte[] contents;
    public String filename;
    public final boolean body;

    public GenericAttachment(Attachment attachment) {
        try {
            // If getContents throws, contents stays null.
            contents = attachment.getContents();
        } catch (Exception ex) {
            // do nothing
        }

        filename = attachment.getLongFilename();
        if (filename == null || filename.length() == 0)
            filename = attachment.getFilename();
        if (filename == null || filename.length() == 0) {
            filename = "attachment";
            if (attachment.getExtension() != null)
                filename += attachment.getExtension();
        }
        body = false;
    }

    public GenericAttachment(HMEFMessage message) {
        // The body always gets the fixed name "XAF.rtf", and its bytes come from the body string's
        // platform-default encoding.
        filename = "XAF.rtf";
        contents = message.getBody().getBytes();
        body = true;
    }

}
