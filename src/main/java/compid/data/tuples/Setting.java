package compid.data.tuples;

import java.util.HashMap;

/**
 * This is a setting database tuple. It describes a single setting of a program,
 * with a name, value, description, active and user editable markers and flags.
 *
 */
public class Setting extends Tuple {
    public static final String TABLELABEL = "SETTINGS";

    private final String name;
    private final String value;
    private final String description;
    private final int active;
    private final int userEditable;
    private final int flags;

    /**
     *
     * @param name
     * @param value
     * @param description
     */
    public Setting(final String name, final String value, final String description) {
        // By default a setting is active, not user editable and has no flags.
        this(name, value, description, 1, 0, 0);
    }

    /**
     *
     * @param name
     * @param value
     * @param description
     * @param active
     * @param userEditable
     * @param flags
     */
    public Setting(final String name, final String value,
            final String description, final boolean active,
            final boolean userEditable, final int flags) {
        // Booleans are stored as 1 or 0.
        this(name, value, description,
                active? 1:0, userEditable? 1:0, flags);
    }
    /**
     *
     * @param name
     * @param value
     * @param description
     * @param active
     * @param userEditable
     * @param flags
     */
    public Setting(final String name, final String value,
            final String description, final int active,
            final int userEditable, final int flags) {
        // Values are stored as given, so the int active and userEditable values are not limited to
        // 0 or 1. Settings have no foreign keys.
        this.name = name;
        this.value = value;
        this.description = description;
        this.active = active;
        this.userEditable = userEditable;
        this.flags = flags;
        setTupleHasNoForeignKeys();
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }

    public int getActive() {
        return this.active;
    }

    public int getUserEditable() {
        return this.userEditable;
    }

    public int getFlags() {
        return this.flags;
    }

    @Override
    public String getTableLabel() {
        return TABLELABEL;
    }

    @Override
    public HashMap<String, Object> getColsAndValues() {
        final HashMap<String, Object> map = new HashMap<String, Object>(6, (float) 1);
        map.put("SETNAME", name);
        map.put("SETVALUE", value);
        map.put("SETDESCR", description);
        map.put("SETACTIVE", active);
        map.put("SETUSEREDITABLE", userEditable);
        map.put("SETFLAGS", flags);
        return map;
    }
    
    /**
     * Settings are matched by name alone. A row with the same name counts as existing whatever its
     * value or description.
     */
    @Override
    public HashMap<String, Object> getKeysAndValuesForExistenceCheck() {
        final HashMap<String, Object> map = new HashMap<String, Object>(1, (float) 1);
        map.put("SETNAME", name);
        return map;
    }

}
