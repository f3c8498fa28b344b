package com.calteren.wamiAPP.analytics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The analytics messages not sent yet, kept as JSON in the app's files between runs.
 */
public class MessageQueue extends ArrayList<TrackingMessage> {

	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "tracker_queue.json";
	/**
	 * A full queue is no longer saved, so messages stop piling up while the server is unreachable.
	 */
	private static final int MAX_SIZE = 500;

	/**
	 * The queue saved last, empty when there is none or it cannot be read.
	 */
	public MessageQueue(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				TrackingMessage[] saved = new Gson().fromJson(reader, TrackingMessage[].class);
				if (saved != null)
					addAll(Arrays.asList(saved));
			} catch (IOException | JsonParseException e) {
				clear();
			}
		}
	}

	public boolean isFull(Context context) {
		return size() >= MAX_SIZE;
	}

	public void saveToFile(Context context) throws EOFException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)), "UTF-8")) {
			new Gson().toJson(this, writer);
		} catch (IOException e) {
			throw new EOFException(e.getMessage());
		}
	}
}
