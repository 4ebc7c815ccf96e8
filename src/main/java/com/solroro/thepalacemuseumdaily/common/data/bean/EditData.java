/*
 * Holds one day's diary entry and converts it to and from an Evernote note body in ENML.
 * getEvernoteContentFromNote writes the expression as a bracketed tag in the first paragraph, the
 * text in a second one, and then a fixed grey footer. getEditDataFromEvernote removes that same
 * wrapper and footer by exact string match and reads the tag back. Both directions depend on
 * identical literals, so markup changed on one side must change on the other.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

import android.text.TextUtils;

import com.evernote.edam.notestore.NoteMetadata;
import com.solroro.thepalacemuseumdaily.utils.Tools;

import java.io.Serializable;

public class EditData implements Serializable {
    /**
     * Must stay unchanged for previously serialized instances to load.
     */
    private static final long serialVersionUID = -3526643900381344035L;
    public String date;
    // 心情 0:无  1:喜  2:无语  3:哀  4:怒  5:龙_喜  6:龙_惊呆了  7:龙_哀  8:龙_怒
    public int expression = 0;

    public String content;

    /**
     * Filled from the note's updated value as a decimal string when read from Evernote.
     */
    public String modify_time;


    /**
     * For expression 1 and text hi, the body is the XML header and DOCTYPE, then
     * <en-note><p>[喜]</p><p>hi</p>, the footer paragraph and </en-note>.
     */
    public static String getEvernoteContentFromNote(EditData note) {
        StringBuilder content = new StringBuilder();
        content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        content.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        content.append("<en-note>");
        content.append("<p>");
        // A code outside 0 to 8 adds no tag and no paragraph break, so the text lands in the first
        // paragraph.
        if (note.expression == 0) {
            content.append("[无]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 1) {
            content.append("[喜]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 2) {
            content.append("[无语]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 3) {
            content.append("[哀]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 4) {
            content.append("[怒]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 5) {
            content.append("[龙_喜]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 6) {
            content.append("[龙_惊呆了]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 7) {
            content.append("[龙_哀]");
            content.append("</p>");
            content.append("<p>");
        } else if (note.expression == 8) {
            content.append("[龙_怒]");
            content.append("</p>");
            content.append("<p>");
        }
        // Null or empty text still leaves an empty, closed paragraph.
        if (!TextUtils.isEmpty(note.content)) {
            content.append(note.content);
        }
        content.append("</p>");
        content.append("<p style=\"color:#c0c0c0;font-size:10px;\">请勿直接编辑笔记，以保证和每日故宫App的正常同步。</p>");
        content.append("</en-note>");
        return content.toString();
    }

    public static EditData getEditDataFromEvernote(NoteMetadata metadata, String content) {

        EditData data = new EditData();
        // The note title is expected to hold the date in a form Tools.formatDate3 accepts.
        data.date = Tools.formatDate3(metadata.getTitle());
        data.modify_time = String.valueOf(metadata.getUpdated());

        content = content.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
        content = content.replace("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">", "");
        content = content.replace("<en-note>", "");
        content = content.replace("</en-note>", "");
        // The footer must be removed before the generic </p> removal; otherwise its closing tag
        // would already be gone and the full footer string would no longer match.
        content = content.replace("<p style=\"color:#c0c0c0;font-size:10px;\">请勿直接编辑笔记，以保证和每日故宫App的正常同步。</p>", "");
        content = content.replace("<p>", "");
        content = content.replace("</p>", "");

        data.expression = 0;
        // The body must contain a ']': with no '[' start becomes 0, and with no ']' the substring
        // call throws. For [无语]hi, start is 1, end is 3, the tag is 无语 and the code is 2.
        int start = content.indexOf("[") + 1;
        int end = content.indexOf("]");
        String emoji = content.substring(start, end);
        // An unrecognised tag, including 无, leaves the code at 0.
        if (emoji.equals("喜")) {
            data.expression = 1;
        } else if (emoji.equals("无语")) {
            data.expression = 2;
        } else if (emoji.equals("哀")) {
            data.expression = 3;
        } else if (emoji.equals("怒")) {
            data.expression = 4;
        } else if (emoji.equals("龙_喜")) {
            data.expression = 5;
        } else if (emoji.equals("龙_惊呆了")) {
            data.expression = 6;
        } else if (emoji.equals("龙_哀")) {
            data.expression = 7;
        } else if (emoji.equals("龙_怒")) {
            data.expression = 8;
        }

        // The text is everything after the first ']', trimmed; [喜] hello gives hello.
        String mContent = content.substring(content.indexOf("]") + 1);
        data.content = mContent.trim();

        return data;
    }

}
