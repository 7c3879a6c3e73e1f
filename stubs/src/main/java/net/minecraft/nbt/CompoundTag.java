// Stand-in for Minecraft's CompoundTag: named values, written to and read from a data stream.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128347_(String key, double v) { // putDouble
        values.put(key, v);
    }

    public void m_128359_(String key, String v) { // putString
        values.put(key, v);
    }

    public void m_128362_(String key, UUID v) { // putUUID
        // Keeps the UUID object itself; Minecraft stores a UUID as an array of four ints.
        values.put(key, v);
    }

    public Tag m_128365_(String key, Tag v) { // put
        Object old = values.put(key, v);
        return old instanceof Tag t ? t : null;
    }

    public void m_128379_(String key, boolean v) { // putBoolean
        values.put(key, v);
    }

    public void m_128405_(String key, int v) { // putInt
        values.put(key, v);
    }

    public boolean m_128441_(String key) { // contains
        return values.containsKey(key);
    }

    public int m_128451_(String key) { // getInt
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long m_128454_(String key) { // getLong
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public double m_128459_(String key) { // getDouble
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0D;
    }

    public String m_128461_(String key) { // getString
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) { // getCompound
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public boolean m_128471_(String key) { // getBoolean
        // Also accepts a stored Boolean; Minecraft keeps booleans as bytes and reads any nonzero
        // number as true.
        return values.get(key) instanceof Boolean b ? b : values.get(key) instanceof Number n && n.intValue() != 0;
    }

    public void m_128473_(String key) { // remove
        values.remove(key);
    }

    public UUID getUUID(String key) {
        return values.get(key) instanceof UUID u ? u : null;
    }

    public void write(DataOutput out) throws IOException {
        // Writes an entry count and then, for each entry, the key, a type code and the value;
        // Minecraft's NBT has no count, uses other type ids and ends a compound with a zero byte,
        // so the two streams cannot be read by each other.
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof Boolean b) {
                out.writeByte(1);
                out.writeBoolean(b);
            } else if (v instanceof Integer i) {
                out.writeByte(2);
                out.writeInt(i);
            } else if (v instanceof Double d) {
                out.writeByte(3);
                out.writeDouble(d);
            } else if (v instanceof String s) {
                out.writeByte(4);
                out.writeUTF(s);
            } else if (v instanceof UUID u) {
                out.writeByte(5);
                out.writeUTF(u.toString());
            } else {
                out.writeByte(6);
                ((CompoundTag) v).write(out);
            }
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            tag.values.put(key, switch (in.readByte()) {
                case 1 -> in.readBoolean();
                case 2 -> in.readInt();
                case 3 -> in.readDouble();
                case 4 -> in.readUTF();
                case 5 -> UUID.fromString(in.readUTF());
                default -> read(in);
            });
        }
        return tag;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
