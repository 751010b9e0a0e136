package unnamed;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.Primitive;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public final class PrimitiveJsonHandler extends JsonHandlerBasic {
    public final GVector containers;
    public GPrimitive current;
    public final GVector flags;
    public final int rootType;
    public GPrimitive root;
    public final GJsonHandlerStack stack;
    public GPrimitive lastValue;
    public final GVector keys;

    public PrimitiveJsonHandler(GJsonHandlerStack stack, int rootType) {
        this.stack = stack;
        this.rootType = rootType;
        this.containers = new GVector<>();
        this.root = null;
        this.current = null;
        this.lastValue = null;
        this.keys = new GVector<>();
        this.flags = new GVector<>();
    }

    @Override
    public final boolean endArray(int type) {
        this.lastValue = this.current;
        this.containers.removeElementAt(this.containers.size() - 1);
        if (this.containers.size() > 0) {
            this.current = (GPrimitive) this.containers.lastElement();
        } else {
            this.current = null;
        }
        if (this.current != null && this.current.type() == 1) {
            this.current.put(this.lastValue);
        }
        if (this.rootType == type) {
            this.stack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean endObject(int type) {
        this.lastValue = this.current;
        this.containers.removeElementAt(this.containers.size() - 1);
        if (this.containers.size() > 0) {
            this.current = (GPrimitive) this.containers.lastElement();
        } else {
            this.current = null;
        }
        if (this.current != null && this.current.type() == 1) {
            this.current.put(this.lastValue);
        }
        if (this.rootType == type) {
            this.stack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean endPair(int type) {
        if (this.root == null) {
            this.root = this.current;
            this.stack.popHandler();
            return true;
        }
        GVector flags = this.flags;
        int flagCount = flags.size();
        if (flagCount == 0) {
            this.stack.popHandler();
            return true;
        }
        boolean wasProcessed = ((GPrimitive) flags.lastElement()).getBool();
        GVector keys = this.keys;
        if (!wasProcessed) {
            String key = (String) keys.lastElement();
            this.current.put(key, this.lastValue);
        }
        keys.removeElementAt(keys.size() - 1);
        flags.removeElementAt(flagCount - 1);
        return true;
    }

    @Override
    public final boolean primitive(int state, GJsonPrimitive primitive) {
        Primitive value;
        int primitiveType = primitive.getType();
        switch (primitiveType) {
            case 1:
                boolean boolValue = primitive.getBool();
                value = new Primitive(boolValue);
                break;
            case 2:
                long longValue = primitive.getLong();
                value = new Primitive(longValue);
                break;
            case 3:
                double doubleValue = primitive.getDouble();
                value = new Primitive(doubleValue);
                break;
            case 4:
                String stringValue = primitive.ownString(false);
                value = new Primitive(stringValue);
                break;
            default:
                value = new Primitive();
                break;
        }
        if (this.root == null) {
            this.current = value;
        } else {
            int currentType = this.current.type();
            GPrimitive currentPrimitive = this.current;
            if (currentType == 1) {
                currentPrimitive.put(value);
            } else if (this.current.type() == 2) {
                String key = (String) this.keys.lastElement();
                this.current.put(key, value);
                ((GPrimitive) this.flags.lastElement()).set(true);
            }
        }
        return true;
    }

    @Override
    public final boolean startArray(int state) {
        GPrimitive array = new Primitive(1);
        this.current = array;
        GVector containers = this.containers;
        containers.addElement(array);
        if (this.root == null) {
            this.root = this.current;
        }
        return true;
    }

    @Override
    public final boolean startObject(int state) {
        GPrimitive object = new Primitive(2);
        this.current = object;
        GVector containers = this.containers;
        containers.addElement(object);
        if (this.root == null) {
            this.root = this.current;
        }
        return true;
    }

    @Override
    public final boolean startPair(int state, String key) {
        char[] chars = key.toCharArray();
        String copied = new String(chars);
        GVector keys = this.keys;
        keys.addElement(copied);
        GPrimitive entry = new Primitive(false);
        GVector flags = this.flags;
        flags.addElement(entry);
        return true;
    }
}
