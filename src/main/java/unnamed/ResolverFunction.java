/*
 * Resolves a Request into a ConfigBuilder by setting the named parameter to it. Kind 0 works on a
 * copy of the builder and also marks the name as assigned in the copy's assigned map. Any other
 * kind changes the stored builder itself and returns it, so repeated calls affect the same
 * builder.
 */
package unnamed;

import java.util.HashMap;

public final class ResolverFunction implements Resolver {

    public final int kind;
    public final ConfigBuilder target;
    public final String name;

    public ResolverFunction(ConfigBuilder target, String name, int kind) {
        this.kind = kind;
        this.target = target;
        this.name = name;
    }

    @Override
    public final ConfigBuilder resolve(Request provider) {
        int i = this.kind;
        String paramName = this.name;
        ConfigBuilder builder = this.target;
        switch (i) {
            case 0:
                ConfigBuilder copy = builder.copy();
                copy.set(paramName, provider);
                ((HashMap) copy.assigned).put(paramName, Boolean.TRUE);
                return copy;
            default:
                builder.set(paramName, provider);
                return builder;
        }
    }
}
