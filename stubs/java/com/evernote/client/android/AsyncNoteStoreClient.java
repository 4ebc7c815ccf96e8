/*
 * Stand-in for the Evernote Android SDK 1.1 (com.evernote.client.android.AsyncNoteStoreClient): the
 * note store of the signed-in account, kept on this device as files under <files dir>/evernote:
 * "notebook" holds the one notebook the app may use (an app notebook, named after the app's label)
 * and notes/<guid> one note each, both as serialized edam objects. Calls work as the Evernote
 * service does (new guids and update sequence numbers, deletion to the trash, not-found and
 * bad-data errors) and answer the callback on the main thread.
 */
package com.evernote.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class AsyncNoteStoreClient {

    private interface Work<T> {
        T run() throws Exception;
    }

    private final Context mContext;
    private final File mNotebookFile;
    private final File mNotesDir;

    AsyncNoteStoreClient(Context context) {
        mContext = context;
        File root = new File(context.getFilesDir(), "evernote");
        mNotebookFile = new File(root, "notebook");
        mNotesDir = new File(root, "notes");
    }

    public void listNotebooks(OnClientCallback<List<Notebook>> callback) {
        answer(() -> {
            List<Notebook> notebooks = new ArrayList<>();
            notebooks.add(notebook());
            return notebooks;
        }, callback);
    }

    public void findNotesMetadata(final NoteFilter filter, final int offset, final int maxNotes,
                                  final NotesMetadataResultSpec spec, OnClientCallback<NotesMetadataList> callback) {
        answer(() -> {
            List<Note> found = new ArrayList<>();
            for (Note n : notes()) {
                if (filter.isSetNotebookGuid() && !filter.getNotebookGuid().equals(n.getNotebookGuid())) {
                    continue;
                }
                // inactive selects the trash; otherwise only live notes are found.
                if (n.isActive() == filter.isInactive()) {
                    continue;
                }
                found.add(n);
            }
            NoteSortOrder order = NoteSortOrder.findByValue(filter.getOrder());
            Comparator<Note> comparator;
            if (order == NoteSortOrder.CREATED) {
                comparator = Comparator.comparingLong(Note::getCreated);
            } else if (order == NoteSortOrder.TITLE) {
                comparator = Comparator.comparing(Note::getTitle);
            } else if (order == NoteSortOrder.UPDATE_SEQUENCE_NUMBER) {
                comparator = Comparator.comparingInt(Note::getUpdateSequenceNum);
            } else {
                comparator = Comparator.comparingLong(Note::getUpdated);
            }
            Collections.sort(found, filter.isAscending() ? comparator : comparator.reversed());

            NotesMetadataList result = new NotesMetadataList();
            result.setStartIndex(offset);
            result.setTotalNotes(found.size());
            result.setNotes(new ArrayList<NoteMetadata>());
            for (Note n : found.subList(Math.min(offset, found.size()), Math.min(offset + maxNotes, found.size()))) {
                NoteMetadata m = new NoteMetadata();
                m.setGuid(n.getGuid());
                if (spec.isIncludeTitle()) m.setTitle(n.getTitle());
                if (spec.isIncludeContentLength()) m.setContentLength(n.getContentLength());
                if (spec.isIncludeCreated()) m.setCreated(n.getCreated());
                if (spec.isIncludeUpdated()) m.setUpdated(n.getUpdated());
                if (spec.isIncludeDeleted() && n.isSetDeleted()) m.setDeleted(n.getDeleted());
                if (spec.isIncludeUpdateSequenceNum()) m.setUpdateSequenceNum(n.getUpdateSequenceNum());
                if (spec.isIncludeNotebookGuid()) m.setNotebookGuid(n.getNotebookGuid());
                result.addToNotes(m);
            }
            return result;
        }, callback);
    }

    public void getNoteContent(final String guid, OnClientCallback<String> callback) {
        answer(() -> load(guid).getContent(), callback);
    }

    public void createNote(final Note note, OnClientCallback<Note> callback) {
        answer(() -> {
            if (TextUtils.isEmpty(note.getTitle()) || note.getTitle().length() > 255) {
                throw badData("Note.title");
            }
            if (note.getContent() == null) {
                throw badData("Note.content");
            }
            String notebookGuid = notebook().getGuid();
            if (note.isSetNotebookGuid() && !notebookGuid.equals(note.getNotebookGuid())) {
                throw notFound("Note.notebookGuid", note.getNotebookGuid());
            }
            Note stored = note.deepCopy();
            stored.setGuid(UUID.randomUUID().toString());
            stored.setNotebookGuid(notebookGuid);
            stored.setContentLength(note.getContent().getBytes(StandardCharsets.UTF_8).length);
            if (!note.isSetActive()) {
                stored.setActive(true);
            }
            stored.setUpdateSequenceNum(nextUpdateSequenceNum());
            save(new File(mNotesDir, stored.getGuid()), stored);
            return stored;
        }, callback);
    }

    /** Moves the note to the trash and answers the new update sequence number. */
    public void deleteNote(final String guid, OnClientCallback<Integer> callback) {
        answer(() -> {
            Note n = load(guid);
            n.setActive(false);
            n.setDeleted(System.currentTimeMillis());
            n.setUpdateSequenceNum(nextUpdateSequenceNum());
            save(new File(mNotesDir, guid), n);
            return n.getUpdateSequenceNum();
        }, callback);
    }

    private <T> void answer(Work<T> work, final OnClientCallback<T> callback) {
        T result = null;
        Exception error = null;
        try {
            result = work.run();
        } catch (Exception e) {
            error = e;
        }
        final T data = result;
        final Exception exception = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (exception == null) {
                callback.onSuccess(data);
            } else {
                callback.onException(exception);
            }
        });
    }

    /** The app notebook, made on first use. */
    private Notebook notebook() throws IOException {
        if (mNotebookFile.isFile()) {
            return (Notebook) read(mNotebookFile);
        }
        Notebook notebook = new Notebook();
        notebook.setGuid(UUID.randomUUID().toString());
        notebook.setName(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());
        notebook.setUpdateSequenceNum(nextUpdateSequenceNum());
        save(mNotebookFile, notebook);
        return notebook;
    }

    private List<Note> notes() throws IOException {
        List<Note> notes = new ArrayList<>();
        File[] files = mNotesDir.listFiles();
        if (files != null) {
            for (File f : files) {
                notes.add((Note) read(f));
            }
        }
        return notes;
    }

    private Note load(String guid) throws IOException, EDAMNotFoundException {
        File file = new File(mNotesDir, guid);
        if (guid == null || !file.isFile()) {
            throw notFound("Note.guid", guid);
        }
        return (Note) read(file);
    }

    private int nextUpdateSequenceNum() throws IOException {
        int usn = mNotebookFile.isFile() ? ((Notebook) read(mNotebookFile)).getUpdateSequenceNum() : 0;
        for (Note n : notes()) {
            usn = Math.max(usn, n.getUpdateSequenceNum());
        }
        return usn + 1;
    }

    private static EDAMUserException badData(String parameter) {
        EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
        e.setParameter(parameter);
        return e;
    }

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    private static Object read(File file) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static void save(File file, Object value) throws IOException {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        }
    }
}
