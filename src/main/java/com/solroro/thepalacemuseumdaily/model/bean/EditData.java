/*
 * Models one diary entry (date, expression code, text and modify time) and converts it to and from
 * the ENML markup of an Evernote note. Writing wraps a bracketed expression tag and the escaped
 * text in <en-note> paragraphs, plus a fixed footer. Reading strips those same wrapper strings,
 * maps the first bracketed tag back to a code and unescapes the rest.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import android.text.TextUtils;

import com.evernote.edam.notestore.NoteMetadata;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;

import java.io.Serializable;

public class EditData implements Serializable {
	private static final long serialVersionUID = -3526643900381344035L;
	
	public String date;
	public int expression = 0;
	public String content;
	public String modify_time;
	
	public EditData() { }

	/**
	 * 封装日记正文，供保存到印象笔记中
	 */
	public static String getEvernoteContentFromNote(EditData note) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
				+ "<en-note><p>");
		// Codes 0–8 each write one bracketed tag and open the text paragraph. Any other code
		// writes neither, so the text follows straight after the first <p>.
		if (note.expression == 0) {
			sb.append("[无]</p><p>");
		} else if (note.expression == 1) {
			sb.append("[喜]</p><p>");
		} else if (note.expression == 2) {
			sb.append("[无语]</p><p>");
		} else if (note.expression == 3) {
			sb.append("[哀]</p><p>");
		} else if (note.expression == 4) {
			sb.append("[怒]</p><p>");
		} else if (note.expression == 5) {
			sb.append("[龙_喜]</p><p>");
		} else if (note.expression == 6) {
			sb.append("[龙_惊呆了]</p><p>");
		} else if (note.expression == 7) {
			sb.append("[龙_哀]</p><p>");
		} else if (note.expression == 8) {
			sb.append("[龙_怒]</p><p>");
		}
		if (!TextUtils.isEmpty(note.content)) {
			// & is replaced first so the &lt; and &gt; added next are not escaped again. For
			// example, a<b&c becomes a&lt;b&amp;c.
			sb.append(note.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</p><p style=\"color:#c0c0c0;font-size:10px;\">请勿直接编辑笔记，以保证和每日故宫App的正常同步。</p>" +
				"</en-note>");
		
		return sb.toString();
	}
	
	/**
	 * 根据印象笔记的记录创建日记对象
	 */
	public static EditData getEditDataFromEvernote(NoteMetadata note, String fullNoteContent) {
		EditData data = new EditData();
		data.date = Tools.formatDate3(note.getTitle());
		data.modify_time = String.valueOf(note.getUpdated());
		//解析日记正文
		fullNoteContent = fullNoteContent.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
		fullNoteContent = fullNoteContent.replace("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">", "");
		fullNoteContent = fullNoteContent.replace("<en-note>", "");
		fullNoteContent = fullNoteContent.replace("</en-note>", "");
		fullNoteContent = fullNoteContent.replace("<p style=\"color:#c0c0c0;font-size:10px;\">请勿直接编辑笔记，以保证和每日故宫App的正常同步。</p>", "");
		// Once the wrapper and paragraph tags are gone, a saved entry reads like [喜]text, which
		// the tag and content parsing below relies on.
		fullNoteContent = fullNoteContent.replace("<p>", "");
		fullNoteContent = fullNoteContent.replace("</p>", "");
		data.expression = 0;
		// Reads the mood from the first [...] in the text. When there are no brackets, expression
		// stays at 0. An unknown tag leaves expression at 0.
		int open = fullNoteContent.indexOf("[");
		int close = fullNoteContent.indexOf("]");
		String expressionStr = (open >= 0 && close > open) ? fullNoteContent.substring(open + 1, close) : "";
		if (expressionStr.equals("喜")) {
			data.expression = 1;
		} else if (expressionStr.equals("无语")) {
			data.expression = 2;
		} else if (expressionStr.equals("哀")) {
			data.expression = 3;
		} else if (expressionStr.equals("怒")) {
			data.expression = 4;
		} else if (expressionStr.equals("龙_喜")) {
			data.expression = 5;
		} else if (expressionStr.equals("龙_惊呆了")) {
			data.expression = 6;
		} else if (expressionStr.equals("龙_哀")) {
			data.expression = 7;
		} else if (expressionStr.equals("龙_怒")) {
			data.expression = 8;
		}
		// Content is everything after the first ], trimmed. With no ], indexOf gives -1 and
		// substring(0) keeps the whole text. An entry saved with code 0 writes [无], which no
		// branch above matches, so it reads back as 0.
		data.content = unescapeXml(fullNoteContent.substring(fullNoteContent.indexOf("]") + 1).trim());
		return data;
	}

	private static String unescapeXml(String s) {
		// &amp; is undone last, so text written as &amp;lt; comes back as &lt; rather than <.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
	
}
