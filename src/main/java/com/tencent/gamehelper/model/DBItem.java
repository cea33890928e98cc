/*
 * DBItem maps a subclass's public fields to a SQLite table by reflection. initAutoDBInfo builds
 * one DBInfo per class, holding the column fields, a name-to-field map, the primary key name and
 * the column definitions; each subclass keeps it in a static field and returns it from getDBInfo.
 * getContentValues and convertFrom move field values to and from ContentValues and a Cursor, with
 * column names equal to field names. getWhereSql and getWhereArgsValue turn getWhereArgs into a
 * parameterised where clause and its values. CursorFieldHelper supplies the per-type reading,
 * writing and SQL type names.
 */
package com.tencent.gamehelper.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gamehelper.utils.LogUtil2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class DBItem {
    private static final String        TAG          = "com.tencent.gamehelper.model.DBItem";
    
    public abstract DBInfo getDBInfo();
    
    public abstract void setRowId(long id);
    
    public abstract long getRowId();
    
    /**
     * Defaults to the primary key field, which is null when no field is marked primaryKey = 1.
     */
    public String[] getWhereArgs() {
        return new String[] { getDBInfo().primaryKey };
    }
    
    /**
     * Reads each where field by reflection and turns it into a string, so a Contact with f_roleId
     * 42 yields {"42"}. Every name must be a mapped field: an unknown name gives a null Field and
     * the call throws. An access failure is logged and leaves that slot null.
     */
    public String[] getWhereArgsValue() {
        String[] args = getWhereArgs();
        
        String[] values = new String[args.length];
        
        DBInfo dbInfo = getDBInfo();
        for (int i = 0; i < args.length; ++i) {
            String key = args[i];
            Field             field = dbInfo.mapField.get(key);
            try {
                values[i] = getStringParams(field.get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        
        return values;
    }
    
    /**
     * Joins the names with " = ? AND ", so three names give "a = ? AND b = ? AND c = ?" and an
     * empty array gives "". Its placeholders line up with getWhereArgsValue because both walk
     * getWhereArgs in the same order.
     */
    public String getWhereSql() {
        String whereSql = "";
        String[] args = getWhereArgs();
        
        int count = args.length;
        if (count <= 0) {
            return whereSql;
        }
        else {
            StringBuilder builder = new StringBuilder();
            
            for (int i = 0; i < count; ++i) {
                if (i + 1 < count) {
                    builder.append(args[i]).append(" = ? AND ");
                }
                else {
                    builder.append(args[i]).append(" = ?");
                }
            }
            whereSql = builder.toString();
        }
        return whereSql;
    }
    
    public static String getStringParams(Object object2String) {
        // Plain concatenation, so null becomes "null".
        return "" + object2String;
        
    }
    
    /**
     * 从Cursor读取各字段的值
     */
    public void convertFrom(Cursor cursor) {
        if(cursor == null)
            return;
        
        DBInfo dbInfo = getDBInfo();
        try {
        	
            // The cursor needs a column for every mapped field. A missing one throws
            // IllegalArgumentException, which is logged and ends the loop, leaving the remaining
            // fields as they were.
            for (Field field : dbInfo.fields) {
            	
                String fieldname = field.getName();
                String colname = field.getName();
                
                if (dbInfo.primaryKey.equals(fieldname)) {
                    // The key is read as an int and boxed to Long, so the key field must be a
                    // long.
                    long v = cursor.getInt(cursor.getColumnIndexOrThrow(colname));
                    try {
                        field.set(this, Long.valueOf(v));
                    } 
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    CursorFieldHelper.setter(field.getType())
                            .invoke(field, this, cursor, cursor.getColumnIndexOrThrow(colname));
                }
                
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**column, value*/
    public ContentValues getContentValues() {
        DBInfo dbInfo = getDBInfo();
        
        ContentValues values = new ContentValues();
        try {
            // Keys are field names. The primary key value is cast to Long, so it must be a long
            // field. An access failure is logged and the values gathered so far are returned.
            for (Field field : dbInfo.fields) {
                
                String fieldname = field.getName();
                Object value = field.get(this);
                // 主键未赋值时不写入，由数据库自增
                if (dbInfo.primaryKey.equals(fieldname) && ((Long) value).longValue() <= 0l)
                    continue;
                
                CursorFieldHelper.getter(field.getType()).invoke(field, this, values);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return values;
    }
    
    protected static String getCreateSql(DBInfo info) {
        
        // For Contact this gives "CREATE TABLE IF NOT EXISTS Contact ( ... );", with the column
        // list built by getSql.
        return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append(info.tableName)
                .append(" ( ")
                .append(info.sql)
                .append(");").toString();
    }
    
    public static void main(String[] args) {
        System.out.println(MsgInfo.CREATE_TABLE);
    }
    
    //////DBInfo///////
    public static final String FIELD_PREFIX = "f_";
    
    /**
     * Column metadata for one class: colsMap maps field name to SQL type, mapField maps field name
     * to Field, and createSql holds the same text getCreateSql builds.
     */
    public static class DBInfo {
        public String  tableName;
        public String  createSql;
        public String  sql;
        public Field[] fields;
        public Map<String, String> colsMap;
        public Map<String, Field> mapField;
        public String primaryKey;
        
        public DBInfo() {
            colsMap = new HashMap<String, String>();
        }
    }
    
    /**
     * 自动初始化DBInfo
     */
    public static DBInfo initAutoDBInfo(Class<?> cls) {
        DBInfo info = new DBInfo();
        info.tableName = cls.getSimpleName();
        List<Field> fields = new LinkedList<Field>();
        Map<String, Field> mapField = new HashMap<String, Field>();
        // getDeclaredFields sees only this class's own fields, not inherited ones. Public
        // non-final fields are kept when annotated or when named with the f_ prefix. Public static
        // fields such as dbInfo and CREATE_TABLE drop out only because they lack the prefix, so a
        // public static f_ field would become a column.
        for (Field f : cls.getDeclaredFields()) {
            int flag = f.getModifiers();
            String name = f.getName();
            if (name == null || !Modifier.isPublic(flag) || Modifier.isFinal(flag))
                continue;
            if (f.isAnnotationPresent(DBFieldAnnotation.class)) {
                int pk = f.getAnnotation(DBFieldAnnotation.class).primaryKey();
                // If several fields are marked primaryKey = 1, the last one seen becomes the key.
                if (pk == 1)
                    info.primaryKey = f.getName();
            }
            else if (!name.startsWith(FIELD_PREFIX)) {
                continue;
            }
            fields.add(f);
            mapField.put(f.getName(), f);
        }
        
        info.fields = fields.toArray(new Field[0]);
        info.mapField = mapField;
        info.colsMap = getColsMap(info.fields);
        info.sql = getSql(info.fields);
        info.createSql = getCreateSql(info);
        return info;
    }
    
    /**
     * 映射表
     */
    private static Map<String, String> getColsMap(Field[] fields) {
        Map<String, String> colsMap = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i++) {
            Field column = fields[i];
            String v = CursorFieldHelper.type(column.getType());
            // Types that CursorFieldHelper cannot name are logged and left out of the map.
            if (v == null) {
                LogUtil2.e(TAG, "failed identify on column: " + column.getName() + ", skipped");
            }
            else {
                colsMap.put(column.getName(), v);
            }
        }
        return colsMap;
    }
    
    /**
     * 获取sql语句
     */
    private static String getSql(Field[] fields) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            Field column = fields[i];
            String v = CursorFieldHelper.type(column.getType());
            if (v == null) {
                LogUtil2.e(TAG, "failed identify on column: " + column.getName() + ", skipped");
            }
            else {
                Boolean isPK = false;
                String defval = "";
                int isPrimaryKey = 0;
                // Only annotated fields get a default. TEXT and BLOB defaults are quoted and
                // others are written as they are: defValue "" on a TEXT column gives " default ''
                // " and "-1" on a non-text column gives " default -1 ". The primary key gets no
                // default.
                if(column.isAnnotationPresent(DBFieldAnnotation.class)) {
                	isPrimaryKey = column.getAnnotation(DBFieldAnnotation.class).primaryKey();
	                if(isPrimaryKey == 1)
	                	isPK = true;
	                else if((v.equals("TEXT") && (isPK == false)) ||(v.equals("BLOB") && (isPK == false)))
	                	defval = " default '" + column.getAnnotation(DBFieldAnnotation.class).defValue() + "' ";
	                else
	                	defval = " default " + column.getAnnotation(DBFieldAnnotation.class).defValue() + " ";
                }
                if (builder != null) {
                    // The key column is forced to INTEGER because SQLite accepts AUTOINCREMENT
                    // only on an INTEGER PRIMARY KEY. So f_id becomes "f_id  INTEGER  PRIMARY KEY
                    // AUTOINCREMENT ".
                    builder.append(column.getName()).append(" ").append(isPK? " INTEGER ":v).append(defval).append(isPK?" PRIMARY KEY AUTOINCREMENT ":"");
                    
                    if (i != fields.length - 1) {
                        builder.append(", ");
                    }
                    else {
                        builder.append("");
                    }
                }
            }
        }
        return builder.toString();
    }
}
