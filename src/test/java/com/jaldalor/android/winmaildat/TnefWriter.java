package com.jaldalor.android.winmaildat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes small TNEF (winmail.dat) files for the tests, laid out as ../shared/tools/make_tnef.py
 * lays them out: a subject, an optional RTF body (uncompressed "MELA" form) and attachments that
 * carry their long file name and PR_ATTACH_SIZE.
 */
final class TnefWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    TnefWriter(String subject, String rtfBody) {
        out.writeBytes(le(6).putInt(0x223E9F78).putShort((short) 1).array());
        byte[] topic = variable(0x001E, 0x0070, zeroEnded(subject));
        if (rtfBody == null) {
            attribute(1, 0x9003, 0x0006, properties(topic));
        } else {
            byte[] rtf = rtfBody.getBytes(StandardCharsets.ISO_8859_1);
            byte[] mela = le(16 + rtf.length).putInt(rtf.length + 12).putInt(rtf.length).putInt(0x414C454D).putInt(0)
                    .put(rtf).array();
            attribute(1, 0x9003, 0x0006, properties(topic, variable(0x0102, 0x1009, mela)));
        }
    }

    TnefWriter attach(String name, byte[] data) {
        attribute(2, 0x9002, 0x0006, le(14).putShort((short) 1).putInt(-1).putInt(0).putInt(1).array());
        attribute(2, 0x800F, 0x0006, data);
        attribute(2, 0x9005, 0x0006, properties(variable(0x001E, 0x3707, zeroEnded(name)),
                le(8).putShort((short) 0x0003).putShort((short) 0x0E20).putInt(data.length).array()));
        return this;
    }

    File writeTo(File file) throws IOException {
        com.google.common.io.Files.write(out.toByteArray(), file);
        return file;
    }

    private void attribute(int level, int id, int type, byte[] data) {
        int checksum = 0;
        for (byte b : data) checksum += b & 0xFF;
        out.write(level);
        out.writeBytes(le(8).putInt((type << 16) | id).putInt(data.length).array());
        out.writeBytes(data);
        out.writeBytes(le(2).putShort((short) checksum).array());
    }

    /** A MAPI property list: its count, then each property as given. */
    private static byte[] properties(byte[]... properties) {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.writeBytes(le(4).putInt(properties.length).array());
        for (byte[] property : properties) list.writeBytes(property);
        return list.toByteArray();
    }

    /** One property of a variable-length type (string or binary), padded to four bytes. */
    private static byte[] variable(int type, int id, byte[] value) {
        return le(12 + (value.length + 3) / 4 * 4).putShort((short) type).putShort((short) id).putInt(1)
                .putInt(value.length).put(value).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] zeroEnded(String text) {
        return (text + "\0").getBytes(StandardCharsets.ISO_8859_1);
    }
}
