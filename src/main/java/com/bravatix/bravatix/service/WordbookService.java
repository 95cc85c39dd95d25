/*
 * Moves a wordbook's words to and from plain text files. Export writes every word of the book as
 * one comma-separated line to a file in the public Downloads folder. Import reads any content URI
 * line by line and creates or updates a Word for each entry. Both report the result in a styled
 * long Toast, and they call the listener only on success.
 */
package com.bravatix.bravatix.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WordbookService {

    private Activity activity;

    public WordbookService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes to Downloads/<wordbook name>.txt, overwriting any file with that name. Any exception,
     * including a write failure, shows an error toast with its message and skips the listener.
     */
    public void exportWordbook(Wordbook wordbook, Listener listener) {

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + wordbook.getName() + ".txt";
        try (FileWriter writter = new FileWriter(path)) {
            writeWordbook(wordbook, writter);
            writter.flush();
            writter.close();
            showToast(activity.getResources().getString(R.string.wordbook_toast_saved) + path);
            listener.onComplete();
        } catch (Exception e) {
            showToast(activity.getResources().getString(R.string.wordbook_toast_error) + e.getMessage());
        }
    }

    /**
     * Words are added to the given wordbook one line at a time. If a later line fails, words from
     * earlier lines stay saved, but the listener is not called.
     */
    public void importWordbook(Context context, Wordbook wordbook, Uri uri, Listener listener) {

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                updateWordbook(wordbook, line);
            }
            reader.close();
            showToast(activity.getResources().getString(R.string.wordbook_toast_imported));
            listener.onComplete();
        } catch (Exception e) {
            showToast(activity.getResources().getString(R.string.wordbook_toast_error) + e.getMessage());
        }
    }

    /**
     * Appends a comma after every word, so "cat" and "dog" become "cat,dog,\n". With no words, the
     * file holds just "\n".
     */
    private void writeWordbook(Wordbook wordbook, FileWriter writer) throws IOException {
        StringBuilder line = new StringBuilder();
        for (Word word : Word.byWordbook(wordbook.getId())) {
            line.append(word.getWord()).append(",");
        }
        writer.append(line.append("\n").toString());
    }

    /**
     * Splits on commas and trims each piece. Blank pieces, such as in "cat, ,dog", are skipped, so
     * the trailing comma that export writes does no harm.
     */
    private void updateWordbook(Wordbook wordbook, String line) throws Exception {
        String[] words = line.split(",");
        for (String rawWord : words) {
            String word = rawWord.trim();
            if (!word.isEmpty()) {
                Word.createOrUpdate(new Word(wordbook, word));
            }
        }
    }

    /**
     * Restyles the default toast view: it swaps in a custom background and makes the message text
     * background transparent.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.toast_background);
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
        toast.show();
    }

    /**
     * Called after a successful export or import, and never on failure.
     */
    public interface Listener {
        void onComplete();
    }
}
