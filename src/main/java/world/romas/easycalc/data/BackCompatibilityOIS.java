/*
 * Deserializes objects saved before some classes moved packages, by rewriting stored class names
 * to their current ones. The constructor fills a list of old-to-new name prefixes, and both
 * resolveClass and readClassDescriptor run every pair over each name, covering plain names and
 * object-array names. Document reads saved tables through it.
 */
package world.romas.easycalc.data;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class BackCompatibilityOIS extends ObjectInputStream {
    private static final String TAG = "BackCompatibilityOIS";
    /**
     * Pairs are applied in insertion order, each one to the output of the previous one.
     */
    private ArrayList<Pair<String, String>> migrationClassNameList = new ArrayList<>();


    public BackCompatibilityOIS(InputStream in) throws IOException {
        super(in);
        addMigrationClassName(
                "world.romas.easycalc.input.currencypicker.Currency",
                "world.romas.easycalc.data.Currency");

        // This maps a package prefix rather than one class, so every class under the old package
        // moves, e.g. world.romas.easycalc.spreadsheet.cellstyles.BoldText becomes
        // world.romas.easycalc.data.cellstyles.BoldText.
        addMigrationClassName(
                "world.romas.easycalc.spreadsheet.cellstyles",
                "world.romas.easycalc.data.cellstyles");
    }

    private void addMigrationClassName(String oldClassName, String newClassName) {
        migrationClassNameList.add(new Pair<>(oldClassName, newClassName));
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {

        String name = desc.getName();

        for (Pair<String, String> classNamePair: migrationClassNameList) {
            String oldClassName = classNamePair.first;
            String newClassName = classNamePair.second;

            String regexpFullClassName = "^" + oldClassName;
            // Array names start with "[L", so
            // "[Lworld.romas.easycalc.input.currencypicker.Currency;" becomes
            // "[Lworld.romas.easycalc.data.Currency;".
            String regexpArrayClassName = "^\\[L" + oldClassName;
            String newArrayClassName = "[L" + newClassName;

            name = name.replaceFirst(regexpFullClassName, newClassName);
            name = name.replaceFirst(regexpArrayClassName, newArrayClassName);
        }

        return Class.forName(name);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass desc = super.readClassDescriptor();

        String name = desc.getName();

        for (Pair<String, String> classNamePair: migrationClassNameList) {
            String oldClassName = classNamePair.first;
            String newClassName = classNamePair.second;

            String regexpFullClassName = "^" + oldClassName;
            String regexpArrayClassName = "^\\[L" + oldClassName;
            String newArrayClassName = "[L" + newClassName;

            name = name.replaceFirst(regexpFullClassName, newClassName);
            name = name.replaceFirst(regexpArrayClassName, newArrayClassName);
        }

        if (!name.equals(desc.getName())) {
            // Only a renamed class gets the current class's descriptor in place of the one read
            // from the stream; Class.forName throws ClassNotFoundException if no such class
            // exists.
            desc = ObjectStreamClass.lookup(Class.forName(name));
        }

        return desc;

    }
}
