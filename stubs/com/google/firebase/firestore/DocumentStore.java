// Stand-in for the Firestore client's storage (com.google.firebase.firestore): documents kept in a JSON file in the app's files folder, keyed by document path; dates are kept as epoch milliseconds.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class DocumentStore {

    private static final String FILE_NAME = "firestore-documents.json";

    private static final Type DOCUMENTS = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, Object>>>() {}.getType();
    private static final Type DATA = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();

    static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // So getData() returns a stored Date as a Long, where Firestore returns a
                        // Timestamp.
                        out.value(value.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    if (in.peek() != JsonToken.NUMBER) {
                        throw new JsonParseException("A date must be stored as epoch milliseconds at " + in.getPath());
                    }
                    return new Date(in.nextLong());
                }
            })
            .create();

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Firestore");
        thread.setDaemon(true);
        return thread;
    });

    private DocumentStore() {
    }

    /** Runs the work off the main thread; the task's listeners are called on the main looper. */
    static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    static Map<String, Map<String, Object>> load() throws IOException {
        File file = file();
        Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                Map<String, Map<String, Object>> stored = GSON.fromJson(reader, DOCUMENTS);
                if (stored != null) {
                    documents.putAll(stored);
                }
            }
        }
        return documents;
    }

    static void save(Map<String, Map<String, Object>> documents) throws IOException {
        File file = file();
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            GSON.toJson(documents, DOCUMENTS, writer);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    /** The fields of a map or of an object's properties, as stored. */
    static Map<String, Object> toData(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Map<String, Object> fields = GSON.fromJson(GSON.toJsonTree(data), DATA);
        if (fields == null) {
            throw new IllegalArgumentException("Invalid data: " + data);
        }
        return fields;
    }

    static Object toValue(Object value) {
        return GSON.fromJson(GSON.toJsonTree(value), Object.class);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        return GSON.fromJson(GSON.toJsonTree(data), valueType);
    }

    private static File file() throws IOException {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IOException("No application to keep Firestore documents for");
        }
        return new File(application.getFilesDir(), FILE_NAME);
    }
}
