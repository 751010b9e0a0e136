/*
 * Lets a Source be used as an Iterable, with each iterator() call returning a new SourceIterator
 * over the same source.
 */
package unnamed;

import java.util.Iterator;

public final class IterableAdapter implements Iterable, Sequence {

    public final Source source;

    public IterableAdapter(Source source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new SourceIterator(this.source);
    }
}
