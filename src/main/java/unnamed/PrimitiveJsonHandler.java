/*
 * Builds a GPrimitive tree from streamed JSON parse events. Arrays (type 1) and objects (type 2)
 * are pushed on a container stack when they start and popped when they end, and a finished
 * container is added straight to a parent that is an array. startPair pushes a key and an unset
 * flag, and primitive stores each scalar into the current container. endPair then adds a finished
 * nested value to an object under its key, unless the flag shows a scalar was already stored. The
 * first container, or a lone scalar, becomes the root, and the handler pops itself when a
 * container of rootType ends or a pair ends with no pending key.
 */
package unnamed;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.Primitive;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public final class PrimitiveJsonHandler extends JsonHandlerBasic {
    /**
     * Stack of open containers; its top is the container that current points to while parsing
     * inside it.
     */
    public final GVector containers;
    public GPrimitive current;
    /**
     * One flag per open pair, set to true once a scalar has been stored under that pair's key.
     */
    public final GVector flags;
    public final int rootType;
    public GPrimitive root;
    public final GJsonHandlerStack stack;
    /**
     * The container most recently closed, kept for endPair to place under its key.
     */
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
        // A parent array takes the finished child directly; a parent object gets it later in
        // endPair, under the pending key.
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
        // A null root here means only a scalar was parsed, so that scalar becomes the root and
        // parsing ends.
        if (this.root == null) {
            this.root = this.current;
            this.stack.popHandler();
            return true;
        }
        int flagCount = this.flags.size();
        if (flagCount == 0) {
            this.stack.popHandler();
            return true;
        }
        // Only a nested container closed since startPair is added here; for "a":[1], endArray sets
        // lastValue to the array and this puts it under "a".
        boolean wasProcessed = ((GPrimitive) this.flags.lastElement()).getBool();
        if (!wasProcessed) {
            String key = (String) this.keys.lastElement();
            this.current.put(key, this.lastValue);
        }
        this.keys.removeElementAt(this.keys.size() - 1);
        this.flags.removeElementAt(flagCount - 1);
        return true;
    }

    @Override
    public final boolean primitive(int state, GJsonPrimitive primitive) {
        Primitive value;
        switch (primitive.getType()) {
            case 1:
                value = new Primitive(primitive.getBool());
                break;
            case 2:
                value = new Primitive(primitive.getLong());
                break;
            case 3:
                value = new Primitive(primitive.getDouble());
                break;
            case 4:
                value = new Primitive(primitive.ownString(false));
                break;
            default:
                value = new Primitive();
                break;
        }
        // Before any container starts, the scalar becomes current and is made the root in endPair.
        if (this.root == null) {
            this.current = value;
        } else {
            if (this.current.type() == 1) {
                this.current.put(value);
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
        this.containers.addElement(array);
        // Only the first container opened becomes the root; later ones are reached through the
        // container stack.
        if (this.root == null) {
            this.root = this.current;
        }
        return true;
    }

    @Override
    public final boolean startObject(int state) {
        GPrimitive object = new Primitive(2);
        this.current = object;
        this.containers.addElement(object);
        if (this.root == null) {
            this.root = this.current;
        }
        return true;
    }

    @Override
    public final boolean startPair(int state, String key) {
        // The key's characters are copied into a new String before it is pushed.
        this.keys.addElement(new String(key.toCharArray()));
        this.flags.addElement(new Primitive(false));
        return true;
    }
}
