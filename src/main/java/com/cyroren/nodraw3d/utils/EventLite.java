/*
 * Persists selected primitive fields of one object to a binary file and reads them back through
 * reflection. Fields marked with EventLitePolicy are collected from the data class and sorted by
 * id, then written in that order after an 8-byte marker and a version number of 1; load expects
 * the same order. save writes everything to a sibling ".bak" file first and moves it over the
 * target only after all fields are written, so a failed write leaves the previous file in place.
 * load deletes the file when its header is short, has the wrong marker or version, or when reading
 * fails.
 */
package com.cyroren.nodraw3d.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.solvino.common.function.ByteUtils;
import me.solvino.common.function.CloseUtils;
import me.solvino.common.function.FileUtils;

/**
 * <h1>Lite Event 存储</h1>
 * 支持的数据类型<br>
 * 整数 {@code int}<br>
 * 长整数 {@code long}<br>
 * 短整数 {@code short}<br>
 * 布尔值 {@code bool}<br>
 * 单精度浮点 {@code float}<br>
 * 双精度浮点 {@code double}<br>
 *
 * @param <T> 数据类型
 */
public class EventLite<T> {

    /**
     * Written at the start of every file; with the 4-byte version after it, it makes up the
     * 12-byte header that load checks.
     */
    private final static byte[] MAGIC = new byte[]{'L', 'O', 'G', '-', 'L', 'I', 'T', 'E'};
    private final File file;
    private final Class<T> dataClass;
    /**
     * The object whose annotated fields save reads and load overwrites; it must be an instance of
     * dataClass for the reflective get and set calls to work.
     */
    private final T dataObject;

    public EventLite(File file, Class<T> tClass, T dataInfo) {
        this.file = file;
        this.dataClass = tClass;
        this.dataObject = dataInfo;
    }

    public void save() {
        // Everything is written here first, so the real file is only replaced once a complete copy
        // exists.
        File bakFile = new File(file.getAbsolutePath() + ".bak");
        FileOutputStream writer = null;
        try {
            if (bakFile.exists()) bakFile.delete();
            writer = new FileOutputStream(bakFile);
            writer.write(MAGIC);
            // Format version; load rejects any other value.
            writer.write(ByteUtils.toBytes(1));
            List<FieldEntry> list = collectPolicyFields();
            // With no annotated fields, the partly written backup is removed and the existing file
            // is left as it is.
            if (list.size() < 1) {
                bakFile.delete();
                return;
            }
            for (FieldEntry entry : list) {
                switch (entry.type) {
                    case INT:
                        writer.write(ByteUtils.toBytes(entry.field.getInt(dataObject)));
                        break;
                    case LONG:
                        writer.write(ByteUtils.toBytes(entry.field.getLong(dataObject)));
                        break;
                    case BOOL:
                        writer.write(ByteUtils.toBytes(entry.field.getBoolean(dataObject)));
                        break;
                    case SHORT:
                        writer.write(ByteUtils.toBytes(entry.field.getShort(dataObject)));
                        break;
                    case FLOAT:
                        writer.write(ByteUtils.toBytes(entry.field.getFloat(dataObject)));
                        break;
                    case DOUBLE:
                        writer.write(ByteUtils.toBytes(entry.field.getDouble(dataObject)));
                        break;
                }
            }
            writer.flush();
            // Closed before the move so all bytes are written and the handle is released; the
            // close in finally covers the early return and error paths.
            CloseUtils.closeQuietly(writer);
            // 备份成功 覆盖
            if (file.exists()) file.delete();
            FileUtils.move(bakFile, file);
        } catch (IOException | NullPointerException | IllegalAccessException ex) {
            // Only the backup is removed here; the target file stays unless the failure comes
            // after its deletion at the move step.
            bakFile.delete();
            ex.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(writer);
        }
    }

    /**
     * 从文件读取数据<br>
     * <b>注意:调用此方法后，之前的数据将会被覆盖！</b>
     */
    public void load() {
        FileInputStream reader = null;
        try {
            // A missing file means nothing has been stored yet, so the object keeps its current
            // values.
            if (!file.exists()) return;
            // Anything shorter than the header cannot be valid and is removed so the next save
            // starts fresh.
            if (file.length() < 12) /* MAGIC[8] + Version[4] */ {
                file.delete();
                return;
            }
            reader = new FileInputStream(file);
            byte[] header = new byte[12];
            // One read fills the header; hasMagic then checks bytes 0 to 7, and the version is
            // taken from bytes 8 to 11.
            reader.read(header);
            if (!hasMagic(header)) {
                file.delete();
                return;
            }
            // A file written by save has 1 here. Any other number deletes the file and leaves the
            // fields unchanged.
            if (ByteUtils.toInt(header, MAGIC.length) != 1) {
                file.delete();
                return;
            }
            // Fields are assigned one at a time. If the data ends early, the earlier fields hold
            // loaded values and the rest keep their old ones.
            readFields(reader);
        } catch (IOException | NullPointerException ex) {
            // The file is discarded on read errors, but fields already set are not rolled back.
            file.delete();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(reader);
        }
    }

    /**
     * 收集并排序具有<b>EventLitePolicy</b>注解的成员域
     *
     * @return 成员域
     */
    private List<FieldEntry> collectPolicyFields() {
        // Only fields declared by dataClass itself are seen, so annotated fields of a superclass
        // are ignored.
        Field[] fields = dataClass.getDeclaredFields();
        List<FieldEntry> list = new ArrayList<>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(EventLitePolicy.class)) {
                EventLitePolicy policy = field.getAnnotation(EventLitePolicy.class);
                FieldEntry entry = new FieldEntry(policy.id(), policy.type(), field);
                // Lets private fields, such as a private long, be read and written.
                field.setAccessible(true);
                list.add(entry);
            }
        }
        // Sorting by id fixes the byte order, so save and load agree whatever order
        // getDeclaredFields returns. Fields that share an id compare equal and keep the
        // unspecified order that getDeclaredFields gives.
        if (list.size() > 0) Collections.sort(list);
        return list;
    }

    /**
     * Reads values in the same id order save used, with these widths: int 4, long 8, bool 1, short
     * 2, float 4, double 8 bytes.
     */
    private void readFields(InputStream reader) throws IOException, IllegalAccessException {
        List<FieldEntry> list = collectPolicyFields();
        if (list.size() < 1) return;
        for (FieldEntry entry : list) {
            switch (entry.type) {
                case INT: {
                    byte[] buf = new byte[4];
                    // A read that returns fewer bytes than the value needs ends loading quietly;
                    // the remaining fields keep their current values.
                    if (reader.read(buf) < 4) return;
                    entry.field.setInt(dataObject, ByteUtils.toInt(buf));
                }
                break;
                case LONG: {
                    byte[] buf = new byte[8];
                    if (reader.read(buf) < 8) return;
                    entry.field.setLong(dataObject, ByteUtils.toLong(buf));
                }
                break;
                case BOOL: {
                    byte[] buf = new byte[1];
                    if (reader.read(buf) < 1) return;
                    entry.field.setBoolean(dataObject, ByteUtils.toBoolean(buf[0]));
                }
                break;
                case SHORT: {
                    byte[] buf = new byte[2];
                    if (reader.read(buf) < 2) return;
                    entry.field.setShort(dataObject, ByteUtils.toShort(buf));
                }
                break;
                case FLOAT: {
                    byte[] buf = new byte[4];
                    if (reader.read(buf) < 4) return;
                    entry.field.setFloat(dataObject, ByteUtils.toFloat(buf));
                }
                break;
                case DOUBLE: {
                    byte[] buf = new byte[8];
                    if (reader.read(buf) < 8) return;
                    entry.field.setDouble(dataObject, ByteUtils.toDouble(buf));
                }
                break;
            }
        }
    }

    /**
     * Compares only the first MAGIC.length bytes, which the 12-byte header buffer always covers.
     */
    private boolean hasMagic(byte[] header) {
        for (int i = 0; i < MAGIC.length; i++) {
            if (header[i] != MAGIC[i])
                return false;
        }
        return true;
    }

    /**
     * Marks a field for storage. id sets its position in the file, and type chooses which Field
     * getter and setter is used, so type has to match the field's declared primitive type.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface EventLitePolicy {
        int id();

        Types type() default Types.INT;

        enum Types {
            INT,
            LONG,
            BOOL,
            SHORT,
            FLOAT,
            DOUBLE,
        }
    }

    /**
     * Pairs an annotated field with its id and type; both ordering and equality look only at the
     * id.
     */
    public final class FieldEntry implements Comparable {
        int id;
        EventLitePolicy.Types type;
        Field field;

        FieldEntry(int id, EventLitePolicy.Types type, Field field) {
            this.id = id;
            this.type = type;
            this.field = field;
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof EventLite.FieldEntry && ((FieldEntry) obj).id == this.id;
        }

        /**
         * Returns -1, 0 or 1 when this id is smaller than, equal to or larger than the other; for
         * example, id 2 against 5 gives -1.
         */
        public int compareById(FieldEntry o) {
            if (o.id == id) return 0;
            else if (o.id > id) return -1;
            else return 1;
        }

        @Override
        public int compareTo(Object o) {
            // Casts without checking, so comparing with anything that is not a FieldEntry throws
            // ClassCastException.
            return compareById((FieldEntry) o);
        }
    }
}
