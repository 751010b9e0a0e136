package unnamed;

public final class DescriptorFlagHolder {

    public final FlagReader reader;
    public boolean flagValue;

    /**
     * flagValue starts false; the reader is built holding a reference to this holder.
     */
    public DescriptorFlagHolder(DescriptorSource descriptor) {
        reader = new FlagReader(descriptor, new MethodRef(2, this, DescriptorFlagHolder.class, "readIfAbsent", "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z", 0, 2));
    }
}
