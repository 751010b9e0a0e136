/*
 * Holds a fixed set of public static adapter specs, each built once when the class initializes,
 * plus a helper that maps a value or falls back to FALSE. Static blocks and field initializers run
 * in source order, so each standalone block runs before the fields that follow it. There are two
 * spec shapes: TypedAdapter, which takes a leading value of 8, and Adapter, which takes only the
 * function pair. In both, each forward and reverse function object is constructed with an integer
 * argument. The class is abstract, so it cannot be instantiated directly and serves only as a home
 * for these static members.
 */
package unnamed;

public abstract class FieldSpecs {
    static {
        // Builds a TypedAdapter without keeping a reference to it, and does so before
        // fieldSpecAlpha is initialized.
        new TypedAdapter(8, new ForwardFunctions(13), new ReverseFunctions(6));
    }

    /**
     * Every TypedAdapter in this class takes the same leading value of 8; only the function
     * objects and their integer arguments differ.
     */
    public static final TypedAdapter fieldSpecAlpha = new TypedAdapter(8, new ForwardFunctions(20), new ReverseFunctions(18));
    public static final TypedAdapter fieldSpecBravo = new TypedAdapter(8, new ExtraForwardFunctions(2), new ExtraReverseFunctions(0));
    public static final TypedAdapter fieldSpecCharlie = new TypedAdapter(8, new ExtraForwardFunctions(9), new ExtraReverseFunctions(2));
    public static final TypedAdapter fieldSpecDelta = new TypedAdapter(8, new ExtraForwardFunctions(11), new ExtraReverseFunctions(3));
    public static final TypedAdapter fieldSpecEcho = new TypedAdapter(8, new ForwardFunctions(18), new ReverseFunctions(15));
    public static final TypedAdapter fieldSpecFoxtrot = new TypedAdapter(8, new ForwardFunctions(29), new ReverseFunctions(26));
    public static final TypedAdapter fieldSpecGolf = new TypedAdapter(8, new ExtraForwardFunctions(10), new ExtraReverseFunctions(4));
    public static final TypedAdapter fieldSpecHotel = new TypedAdapter(8, new ExtraForwardFunctions(12), new ExtraReverseFunctions(5));
    public static final TypedAdapter fieldSpecIndia = new TypedAdapter(8, new ExtraForwardFunctions(13), new ReverseFunctions(5));
    public static final TypedAdapter fieldSpecJuliet = new TypedAdapter(8, new ForwardFunctions(14), new ReverseFunctions(7));
    public static final TypedAdapter fieldSpecKilo = new TypedAdapter(8, new ForwardFunctions(15), new ReverseFunctions(8));
    public static final TypedAdapter fieldSpecLima = new TypedAdapter(8, new ForwardFunctions(16), new ReverseFunctions(9));
    public static final TypedAdapter fieldSpecMike = new TypedAdapter(8, new ForwardFunctions(17), new ReverseFunctions(10));
    public static final TypedAdapter fieldSpecNovember = new TypedAdapter(8, new ForwardFunctions(19), new ReverseFunctions(11));

    static {
        new TypedAdapter(8, new ForwardFunctions(21), new ReverseFunctions(12));
    }

    public static final TypedAdapter fieldSpecOscar = new TypedAdapter(8, new ForwardFunctions(22), new ReverseFunctions(13));
    /**
     * Unlike the other specs, this one reuses shared existing function instances instead of
     * constructing new indexed ones.
     */
    public static final Adapter fieldSpecPapa = new Adapter(DefaultForwardFunction.instance, SharedFunctions.reverseDefault);
    public static final Adapter fieldSpecQuebec = new Adapter(new ForwardFunctions(23), new ReverseFunctions(14));
    public static final Adapter fieldSpecRomeo = new Adapter(new ForwardFunctions(24), new ReverseFunctions(16));
    public static final Adapter fieldSpecSierra = new Adapter(new ForwardFunctions(25), new ReverseFunctions(17));
    public static final TypedAdapter fieldSpecTango = new TypedAdapter(8, new ForwardFunctions(26), new ReverseFunctions(19));
    public static final TypedAdapter fieldSpecUniform = new TypedAdapter(8, new ForwardFunctions(27), new ReverseFunctions(20));
    public static final Adapter fieldSpecVictor = new Adapter(new ForwardFunctions(28), new ReverseFunctions(21));
    /**
     * Plain Adapter specs take no leading value and pair an ExtraForwardFunctions object with a
     * ReverseFunctions object, so the two families can be mixed in one spec.
     */
    public static final Adapter fieldSpecWhiskey = new Adapter(new ExtraForwardFunctions(0), new ReverseFunctions(22));
    public static final Adapter fieldSpecXray = new Adapter(new ExtraForwardFunctions(1), new ReverseFunctions(23));
    public static final TypedAdapter fieldSpecYankee = new TypedAdapter(8, new ExtraForwardFunctions(3), new ReverseFunctions(24));
    public static final TypedAdapter fieldSpecZulu = new TypedAdapter(8, new ExtraForwardFunctions(4), new ReverseFunctions(25));
    public static final TypedAdapter fieldSpecAmber = new TypedAdapter(8, new ExtraForwardFunctions(5), new ReverseFunctions(27));
    public static final Adapter fieldSpecBirch = new Adapter(new ExtraForwardFunctions(6), new ReverseFunctions(28));
    public static final Adapter fieldSpecCedar = new Adapter(new ExtraForwardFunctions(7), new ReverseFunctions(29));
    public static final Adapter fieldSpecDune = new Adapter(new ExtraForwardFunctions(8), new ExtraReverseFunctions(1));

    // Maps a non-null value; falls back to FALSE when the value or the result is null.
    public static final Object convertOrFalse(Object obj, Mapper mapper, MapperScope scope) {
        // mapped is assigned inside the condition below, so it is set only when obj is non-null.
        Object mapped;
        // Because of short-circuiting, the mapper is never called for a null obj. For example, a
        // non-null obj that the mapper maps to null also reaches the FALSE fallback.
        if (!(obj == null || (mapped = mapper.map(scope, obj)) == null)) {
            return mapped;
        }
        // This covers both a null input and a null mapping result.
        return Boolean.FALSE;
    }
}
