/*
 * Keeps a spreadsheet document as a text file in the documents folder from Settings, one
 * "key@@value" line each for name, description, the Table and a temporary flag. The table is
 * stored with Java serialization as Base64. save writes the file only when the table or the name
 * or description differs from the last saved or loaded values. load restores every field, while
 * reloadHeaders rereads everything but the table. Two documents compare equal by file name and
 * modification time.
 */
package world.romas.easycalc.data;

import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import world.romas.easycalc.Settings;
import world.romas.easycalc.exception.LoadDocumentException;

public class Document implements FileInterface {
    private static final String TAG = "Document";
    private String filename = "";
    private Table table;
    private Long lastModifiedDate;

    public final ObservableField<String> name = new ObservableField<>("");
    private String oldName = "";
    public final ObservableField<String> description = new ObservableField<>("");
    private String oldDescription = "";
    private Boolean isTemp = false;

    /**
     * Use only for initialize new doc
     * By default init table and set name with generated name
     * Then saves the document
     */
    public void create() {
        table = new Table(26, 26);
        // The timestamp is both the display name and the file name.
        String genName = String.valueOf(DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()));
        Log.d(TAG, "generatedName: " + genName);
        name.set(genName);
        filename = genName;
        // The flag is set before saving so the first file already records it. Because oldName is
        // still "" while name now holds the generated name, isChange() is true and save() writes
        // the file.
        setTempStatus(true);
        save();
    }

    public void save() {
        if (!isChange()) {
            return;
        }
        Log.d(TAG, "Save document");
        File storage = Settings.getInstance().getDocksFolder();
        File f = new File(storage, filename);
        // Any existing file under this name is replaced by a full rewrite.
        if (f.exists()) f.delete();
        try (FileWriter sw = new FileWriter(f)) {
            sw.write("name@@" + name.get() + "\n");
            sw.write("description@@" + description.get() + "\n");
            // objectToString leaves no line breaks in the table value, so it fits on its own line.
            // The temporary line is last and has no trailing newline.
            sw.write("table@@" + objectToString(table) + "\n");
            sw.write("temporary@@" + getTempStatus());
            sw.flush();
            // The file's timestamp is kept for equals and hashCode.
            lastModifiedDate = f.lastModified();
            // The dirty markers are reset only after a successful write. After an IOException they
            // stay set, so the next save tries again.
            table.setChanged(false);
            oldName = name.get();
            oldDescription = description.get();
        } catch (IOException e) {
            Log.d(TAG, "Can't save document");
            e.printStackTrace();
        }
    }

    private boolean isChange() {
        return table.isChanged() || !oldName.equals(name.get()) || !oldDescription.equals(description.get());
    }

    /**
     * This needs filename to be set already. The table line is ignored and the table in memory is
     * left unchanged.
     */
    public void reloadHeaders() throws LoadDocumentException {
        File storage = Settings.getInstance().getDocksFolder();
        List<String> info = loadStringList(new File(storage, filename));

        for (String s : info) {
            // The limit of 2 keeps any later "@@" inside the value. Lines without the separator
            // and unknown keys are skipped.
            String[] strings = s.split("@@", 2);
            if (strings.length != 2)
                continue;
            switch (strings[0]) {
                case "name":
                    name.set(strings[1].trim());
                    oldName = strings[1].trim();
                    break;
                case "description":
                    description.set(strings[1].trim());
                    oldDescription = strings[1].trim();
                    break;
                case "temporary":
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false.
                    setTempStatus(Boolean.valueOf(strings[1].trim()));
                    break;
            }
        }
    }

    public void load(String filename) throws LoadDocumentException {
        File storage = Settings.getInstance().getDocksFolder();
        load(new File(storage, filename));
    }


    public void load(File file) throws LoadDocumentException {
        // The file name is taken before reading. Keys missing from the file leave their fields as
        // they were.
        filename = file.getName();
        List<String> info = loadStringList(file);

        for (String s : info) {
            String[] strings = s.split("@@", 2);
            if (strings.length != 2)
                continue;
            switch (strings[0]) {
                case "name":
                    name.set(strings[1].trim());
                    oldName = strings[1].trim();
                    break;
                case "description":
                    description.set(strings[1].trim());
                    oldDescription = strings[1].trim();
                    break;
                case "table":
                    try {
                        table = (Table) objectFromString(strings[1]);
                    } catch (IOException | ClassNotFoundException e) {
                        Log.d(TAG, "Can't open table");
                        e.printStackTrace();
                        // Fields parsed from earlier lines stay updated even when the table fails
                        // to load.
                        throw new LoadDocumentException("Can't open table");
                    }
                    break;
                case "temporary":
                    setTempStatus(Boolean.valueOf(strings[1].trim()));
                    break;
            }
        }
    }

    @NonNull
    private List<String> loadStringList(File file) throws LoadDocumentException {
        List<String> info = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String s;
            while ((s = br.readLine()) != null) {
                info.add(s);
            }
        } catch (IOException e) {
            Log.d(TAG, "Can't read file");
            throw new LoadDocumentException("Can't read file");
        }
        return info;
    }

    private Object objectFromString(String s) throws IOException, ClassNotFoundException {
        // This reverses objectToString: "&&" goes back to newlines before Base64 decoding, and
        // BackCompatibilityOIS maps old class names during reading.
        byte[] data = Base64.decode(s.replace("&&", "\n"), Base64.DEFAULT);
        ObjectInputStream ois = new BackCompatibilityOIS(new ByteArrayInputStream(data));
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    private String objectToString(Serializable o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        // Android's Base64.DEFAULT wraps output with line breaks. They are swapped for "&&", which
        // is not in the Base64 alphabet, so the blob stays on one line and can be restored.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replace("\n", "&&");
    }

    public Table getTable() {
        return table;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Boolean getTempStatus() {
        return isTemp;
    }

    public void setTempStatus(Boolean temp) {
        isTemp = temp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileInterface that = (FileInterface) o;
        // Contents are not compared: two instances with the same file name and modification time
        // are equal even if their tables differ in memory.
        return lastModifiedDate.equals(that.getLastModifiedDate()) && Objects.equals(filename, that.getFilename());
    }

    @Override
    public int hashCode() {
        return Objects.hash(filename, lastModifiedDate);
    }
}
