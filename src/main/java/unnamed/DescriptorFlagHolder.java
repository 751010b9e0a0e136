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

    /**
     * The reader's callback for an absent element: a required element of a nullable type reads
     * as null, and flagValue records whether that is the case.
     */
    public boolean readIfAbsent(DescriptorSource descriptor, int index) {
        flagValue = !descriptor.isElementOptional(index) && descriptor.getElementDescriptor(index).isNullable();
        return flagValue;
    }
}
