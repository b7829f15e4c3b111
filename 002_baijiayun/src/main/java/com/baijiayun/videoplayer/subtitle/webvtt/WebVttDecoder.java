/*
 * Reads a UTF-8 stream line by line and turns each cue block into a Cue with start, end and plain
 * text, all wrapped in one Subtitle at the end. The first line loses a leading byte-order mark and
 * goes to WebVttUtil.checkWebvttHeader, and the rest of that header block is dropped by skipBlock.
 * After that, the loop reads one block per pass: blank lines are passed over, NOTE, STYLE and
 * REGION blocks are skipped whole, and any other block is parsed as a cue. The reader, and with it
 * the stream, is closed by try-with-resources, even when an exception leaves decode.
 */
package com.baijiayun.videoplayer.subtitle.webvtt;

import com.baijiayun.videoplayer.WebVttUtil;
import com.baijiayun.videoplayer.subtitle.Cue;
import com.baijiayun.videoplayer.subtitle.Subtitle;
import com.baijiayun.videoplayer.subtitle.SubtitleDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes a WebVTT file: the WEBVTT header, NOTE/STYLE/REGION blocks (skipped) and cues with an
 * optional identifier, a "start --> end [settings]" line and text lines. Markup tags are removed
 * from the text and character references are resolved. A cue with a bad timing line is skipped.
 */
public class WebVttDecoder implements SubtitleDecoder {
    /**
     * Captures the first two non-space tokens around "-->" and requires whitespace on both sides
     * of the arrow; cue settings after the end time are ignored. E.g. "00:01.000 --> 00:02.500
     * align:start" gives groups "00:01.000" and "00:02.500".
     */
    private static final Pattern TIMING = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+).*$");
    /**
     * Matches any "<...>" run without an inner ">", so "<b>", "</c.red>" and "<00:01.000>" all go.
     */
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    @Override
    public Subtitle decode(InputStream inputStream) throws IOException {
        List<Cue> cues = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String header = reader.readLine();
            // UTF-8 decoding keeps a byte-order mark as the character U+FEFF, which would
            // otherwise stand before "WEBVTT".
            if (header != null && header.startsWith("\uFEFF")) {
                header = header.substring(1);
            }
            WebVttUtil.checkWebvttHeader(header);
            // Drops the header's remaining lines up to the first blank line, so they are never
            // read as a cue.
            skipBlock(reader);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // STYLE and REGION are matched by prefix, so any line beginning with either word
                // starts a skipped block.
                if (WebVttUtil.NOTE_PATTERN.matcher(line).matches() || line.startsWith("STYLE") || line.startsWith("REGION")) {
                    skipBlock(reader);
                    continue;
                }
                // Only the one line after an identifier is tried as the timing line. If it has no
                // "-->" either, the matcher below fails.
                if (!line.contains("-->")) {
                    // cue identifier; the timing line follows
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                }
                Matcher matcher = TIMING.matcher(line.trim());
                long start;
                long end;
                try {
                    // A line that doesn't match goes through the same catch as a bad timestamp.
                    if (!matcher.matches()) {
                        throw new NumberFormatException(line);
                    }
                    start = WebVttUtil.parseTimestamp(matcher.group(1));
                    end = WebVttUtil.parseTimestamp(matcher.group(2));
                } catch (NumberFormatException e) {
                    // A blank line has already ended the block, so calling skipBlock from there
                    // would swallow the next cue.
                    if (!line.trim().isEmpty()) {
                        skipBlock(reader);
                    }
                    continue;
                }
                StringBuilder text = new StringBuilder();
                // Text lines are joined with "\n" up to a blank line or end of stream. A cue with
                // no text lines gets empty text.
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                }
                cues.add(new Cue(unescape(TAG.matcher(text).replaceAll("")), start, end));
            }
        }
        return new Subtitle(cues);
    }

    private static void skipBlock(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
            // skip
        }
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
     */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", "\u00A0")
                .replace("&lrm;", "\u200E").replace("&rlm;", "\u200F").replace("&amp;", "&");
    }
}
