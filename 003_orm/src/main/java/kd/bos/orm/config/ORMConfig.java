/*
 * Defines a fixed set of named ORM settings, each an ORMConfigItem holding a configuration key, a
 * default and a text. Callers read a setting through the getter that matches its type parameter.
 * That getter asks ConfigurationUtil for the key and falls back to the default. Nothing is cached
 * here, so each call consults the configuration again. The items are static and final, so only the
 * looked-up values can change at run time, not the keys or defaults.
 */
package kd.bos.orm.config;

import kd.bos.util.ConfigurationUtil;

public class ORMConfig
{
    /**
     * Boolean items such as this one are read with getBoolean; the description string is only used
     * by toString and plays no part in the lookup.
     */
    public static final ORMConfigItem<Boolean> FUZZY_QUERY_SUPPORT_SPECIAL_CHAR = new ORMConfigItem<>("orm.opt.support.special.char", false,
        "ORM fuzzy query support special character. E.g. _ \\");
    
    public static final ORMConfigItem<Boolean> AGGREGATE_BY_SQL = new ORMConfigItem<>("orm.aggregate.samedb.bysql", true,
        "ORM aggregate query only use dataSet mode");
    
    public static final ORMConfigItem<Boolean> AGGREGATE_CROSSDB_BY_SQL = new ORMConfigItem<>("orm.aggregate.crossdb.bysql", true,
        "ORM aggregate query only use dataSet mode");
    
    public static final ORMConfigItem<Boolean> AGGREGATE_INMEMORY = new ORMConfigItem<>("orm.aggregate.inmemoery", true,
        "ORM aggregate query only use dataSet mode");
    
    public static final ORMConfigItem<Boolean> PRIVACY_ENABLE = new ORMConfigItem<>("orm.opt.privacy.enable", true,
        "enc or dec from privacy center \\");
    
    /**
     * Integer items like this one, with its default of 500, are read with getInt; calling
     * getBoolean or getString on them would fail the cast of the default.
     */
    public static final ORMConfigItem<Integer> INNER_JOIN_IN_SIZE = new ORMConfigItem<>("orm.opt.innerjoin.in.size", 500,
        "inner join in size \\");
    
    public static final ORMConfigItem<Boolean> CROSSDBOR_CROSSSCHEMA = new ORMConfigItem<>("orm.opt.crossdbor.crossschema", true,
        "crossdbor  crossschema\\");
    
    public static final ORMConfigItem<Boolean> ENALBE_CROSSDB_OR = new ORMConfigItem<>("orm.enable.crossdbor", true,
        "crossdbor  crossschema\\");
    
    public static final ORMConfigItem<Boolean> LOG_RECORD = new ORMConfigItem<>("orm.enable.log.record", false,
        "crossdbor  crossschema\\");
    
    public static final ORMConfigItem<String> ESCAPE_CHARS = new ORMConfigItem<>("orm.escape.chars", "",
       "ORM support escape chars");
    
    public static final ORMConfigItem<Boolean> REPLACE_EXTEND = new ORMConfigItem<>("orm.optimize.replaceextend", true,
        "ORM support escape chars");
    
    public static final ORMConfigItem<Boolean> ENABLE_OPTIMIZE_EXTEND_MAINTABLE = new ORMConfigItem<>("orm.optimize.extendmaintable", true,
        "orm.optimize.extendmaintable");
    
    public static final ORMConfigItem<Boolean> ALIAS_NEW = new ORMConfigItem<>("orm.opt.in.aliasnew.enable", true,
        "ORM in aliasnew enable");
    
    /**
     * The two size limits default to 10000000 and 4000000 and, like every Integer item here, fit
     * within int range for getInt.
     */
    public static final ORMConfigItem<Integer> AGGREGATE_LONGPRIMARY_MAXSIZE = new ORMConfigItem<>("orm.opt.aggregate.longprimary.maxsize", 10000000,
        "ORM aggregate size");
    
    public static final ORMConfigItem<Integer> AGGREGATE_STRINGPRIMARY_MAXSIZE = new ORMConfigItem<>("orm.opt.aggregate.stringprimary.maxsize", 4000000,
        "ORM aggregate size");
    
    public static final ORMConfigItem<Boolean> NOTEQUAL_ENABLE = new ORMConfigItem<>("orm.opt.notequal.enable", true,
        "ORM not equal tranfer enable");
    
    public static final ORMConfigItem<Boolean> NOTEQUAL_SAMEDBMERGE_ENABLE = new ORMConfigItem<>("orm.opt.notequal.samedbmerge.enable", true,
        "ORM not equal samedbmerge tranfer enable");
    
    public static final ORMConfigItem<Boolean> NOTEQUAL_OPT_PRIMARYKEY = new ORMConfigItem<>("orm.opt.notequal.optprimarykey.enable", true,
        "ORM support escape chars");
    
    public static final ORMConfigItem<Boolean> OPTIMIZE_ON_COST = new ORMConfigItem<>("orm.opt.on.cost", true,
        "ORM support escape chars");
    
    public static final ORMConfigItem<Integer> OPTIMIZE_ON_COST_CACHESIZE = new ORMConfigItem<>("orm.opt.on.cost.cachesize", 20000,
        "ORM support escape chars");
    
    public static final ORMConfigItem<Boolean> OPTIMIZE_ON_COST_JUDGEFILTER = new ORMConfigItem<>("orm.opt.on.cost.judgefilter", false,
        "ORM support escape chars");
    
    /**
     * Immutable holder of one setting: the key and default never change after construction, and
     * the type parameter is only a compile-time hint that the getters do not check.
     */
    public static class ORMConfigItem<T>
    {
        private final String key;
        
        private final T defaultValue;
        
        private final String description;
        
        public ORMConfigItem(String key, T defaultValue, String description)
        {
            this.key = key;
            this.defaultValue = defaultValue;
            this.description = description;
        }
        
        public int getInt()
        {
            // The default is cast to the getter's type before the lookup, so the getter must match
            // the type the item was built with; a Boolean item passed here throws
            // ClassCastException even when its key is set.
            return ConfigurationUtil.getInteger(key, (Integer)defaultValue);
        }
        
        public long getLong()
        {
            return ConfigurationUtil.getLong(key, (Long)defaultValue);
        }
        
        public String getString()
        {
            return ConfigurationUtil.getString(key, (String)defaultValue);
        }
        
        public boolean getBoolean()
        {
            return ConfigurationUtil.getBoolean(key, (Boolean)defaultValue);
        }
        
        /**
         * Formats as [key=default,description], showing the declared default rather than the value
         * currently configured.
         */
        public String toString()
        {
            return String.format("[%s=%s,%s]", key, defaultValue, description);
        }
        
        public String getKey()
        {
            return key;
        }
    }
    
}
