/*
 * Converts between Android Parcels and a fixed set of Play services model objects using the
 * SafeParcel layout, in which each object is a header recording its byte length followed by fields
 * tagged with numeric ids. One ParcelCreator instance serves one target type, chosen by the
 * integer given to its constructor, and newArray and createFromParcel both switch on that same
 * integer, so their cases must stay aligned. Most read branches follow one loop: read the object
 * header to learn where the object ends, read tagged fields up to that position, keep the last
 * value seen for each known id, skip unknown ids, then check the end position and pass the
 * collected values to the target's constructor. Four types instead read themselves through a
 * constructor that takes the Parcel. The static writeToParcel writes zzpl in the layout that type
 * 21 reads back.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.ads.zzp;
import com.google.android.gms.internal.ads.zzq;
import com.google.android.gms.internal.measurement.zzjq;
import com.google.android.gms.internal.measurement.zzjs;
import com.google.android.gms.internal.measurement.zzju;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StyleSpan;
import com.google.android.gms.measurement.internal.zzoh;
import com.google.android.gms.measurement.internal.zzom;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzoq;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Term;
import com.google.android.gms.wearable.internal.zzj;
import com.google.android.gms.wearable.internal.zzkg;
import com.google.android.gms.wearable.internal.zzkq;
import com.google.android.gms.wearable.internal.zzl;
import com.google.android.gms.wearable.internal.zzn;
import com.google.android.gms.wearable.internal.zzr;
import com.google.android.gms.wearable.zzk;
import com.google.android.play.core.hsdp.protocol.PrewarmRequest;
import com.google.android.play.core.hsdp.protocol.ReportRequest;

import java.util.ArrayList;

/**
 * Implements the raw, non-generic Parcelable.Creator, which lets one class return many unrelated
 * types; callers get Object back and must cast it to the type that matches the selector they
 * constructed with.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Selector for the target type. Values 0 to 28 map to explicit cases, and any other value,
     * negative ones included, falls to the default branch for PolylineOptions. Because it is final
     * and set only in the constructor, one instance always builds the same type.
     */
    public final int type;

    /**
     * Writes a zzpl using the field ids 1 to 8 that the type 21 branch of createFromParcel
     * switches on, so each value written here comes back in the same constructor position. It is
     * static and takes the Parcel explicitly, so it needs no ParcelCreator instance.
     */
    public static void writeToParcel(zzpl value, Parcel parcel) {
        int i = value.a;
        // beginObjectHeader writes a placeholder header and returns the position where it starts.
        // Every field must be written between this call and finishObjectHeader with that same
        // position, because that call back-fills the byte length that the reader's
        // validateObjectHeader turns into the object's end position.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Write order does not affect the reader, which dispatches on ids. Each id must still
        // appear only once, since a repeated id on read keeps only its last value.
        SafeParcelWriter.writeInt(parcel, 1, i);
        // With false as the last argument, a null string is omitted rather than written as an
        // explicit null. The reader then leaves stringField2 at its null default, so a null value
        // still arrives as null.
        SafeParcelWriter.writeString(parcel, 2, value.b, false);
        SafeParcelWriter.writeLong(parcel, 3, value.c);
        // A null boxed Long is likewise omitted. The reader never reaches readLongObject for it
        // and keeps longObjectField4 null, which keeps absence distinct from a stored 0L.
        SafeParcelWriter.writeLongObject(parcel, 4, value.d, false);
        // field 5 is always written as absent
        SafeParcelWriter.writeFloatObject(parcel, 5, null, false);
        // Fields 6 and 7 are strings that follow the same omit-on-null rule as field 2.
        SafeParcelWriter.writeString(parcel, 6, value.e, false);
        SafeParcelWriter.writeString(parcel, 7, value.f, false);
        // The boxed Double is the last field. If its id changed here but not in the reader, the
        // reader would skip it as unknown and the value would be lost without any error.
        SafeParcelWriter.writeDoubleObject(parcel, 8, value.g, false);
        // Must come after the last field. The length it records covers only the bytes written
        // since beginObjectHeader, so the reader's end position falls exactly after field 8.
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    /**
     * Returns an array of the component type matching this.type, with every slot null, as the
     * Parcelable.Creator contract requires for unparceling typed arrays. The mapping mirrors
     * createFromParcel, so type 11 yields LatLng[] here and LatLng instances there.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.type) {
            case 0:
                return new zzjs[size];
            case 1:
                return new zzju[size];
            case 2:
                return new zzj[size];
            case 3:
                return new GroundOverlayOptions[size];
            case 4:
                return new zzkg[size];
            case 5:
                return new zzk[size];
            case 6:
                // Fully qualified because the short name zzk is already taken by the wearable
                // import used for type 5.
                return new com.google.android.gms.internal.location.zzk[size];
            case 7:
                return new zzl[size];
            case 8:
                return new PrewarmRequest[size];
            case 9:
                return new LatLngBounds[size];
            case 10:
                return new zzq[size];
            case 11:
                return new LatLng[size];
            case 12:
                // The short name zzp here is the imported ads class, which is also what the Parcel
                // constructor builds in the type 12 read branch.
                return new zzp[size];
            case 13:
                return new MapStyleOptions[size];
            case 14:
                return new zzn[size];
            case 15:
                return new ReportRequest[size];
            case 16:
                return new zzoh[size];
            case 17:
                return new zzom[size];
            case 18:
                return new zzoo[size];
            case 19:
                return new zzoq[size];
            case 20:
                return new MarkerOptions[size];
            case 21:
                return new zzpl[size];
            case 22:
                // Fully qualified because the short name zzp refers to the ads class imported for
                // type 12, while type 22 builds the wearable class.
                return new com.google.android.gms.wearable.internal.zzp[size];
            case 23:
                return new PatternItem[size];
            case 24:
                return new PutDataRequest[size];
            case 25:
                return new Term[size];
            case 26:
                return new PointOfInterest[size];
            case 27:
                // Fully qualified because the short name zzr refers to the wearable class used for
                // type 28; type 27 builds the measurement class instead.
                return new com.google.android.gms.measurement.internal.zzr[size];
            case 28:
                return new zzr[size];
            // Any selector outside 0 to 28 reaches this branch, matching the default of
            // createFromParcel. An unexpected constructor argument therefore produces
            // PolylineOptions arrays rather than an exception.
            default:
                return new PolylineOptions[size];
        }
    }

    /**
     * Builds one object of the selected type starting at the parcel's current position and leaves
     * the position just past it, so a caller can continue reading later values or list elements.
     * Each SafeParcel branch starts with validateObjectHeader and ends with ensureAtEnd. Between
     * those calls, fields may arrive in any order, an absent id keeps the default declared in that
     * branch, and a repeated id keeps its last value.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Scratch int shared by the branches that read a single int field: field 1 for types 1 and
        // 22, field 2 for types 5, 7 and 23, and field 3 for type 16. It is a fresh local on each
        // call, so values never carry over between calls, and it stays 0 when its field is absent.
        int i = 0;
        switch (this.type) {
            case 0: {
                // validateObjectHeader reads the object header and returns the absolute parcel
                // position where this object's fields end. The loop below must stop at that
                // position so it never consumes bytes that belong to whatever follows.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList<zzjq> items = null;
                // The loop runs on position rather than on a field count. An object with no fields
                // is valid and yields zzjs with a null list.
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // Only id 2 is known here. Every other id, including 1, is skipped by its
                    // encoded length, which lets the reader pass over fields it does not use
                    // without losing its place.
                    if (SafeParcelReader.getFieldId(header) != 2) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // createTypedList reads a length-prefixed list and builds each element
                        // with zzjq.CREATOR. If id 2 appeared twice, only the second list would be
                        // kept.
                        items = SafeParcelReader.createTypedList(parcel, header, zzjq.CREATOR);
                    }
                }
                // ensureAtEnd checks that the reads stopped exactly at the end position taken from
                // the header and throws a parse exception if they did not. A field that consumed
                // too many bytes is therefore reported here instead of shifting every later read.
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzjs(items);
            }
            case 1: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int intField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Field 1 is stored in the shared i and field 2 in intField2, and the
                    // constructor takes them in that order; fields {1: 7, 2: 3} give zzju(7, 3).
                    if (fieldId == 1) {
                        i = SafeParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField2 = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzju(i, intField2);
            }
            case 2: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField4 = null;
                // Both bytes default to 0 and the string to null, so an empty object yields zzj(0,
                // 0, null).
                byte byteField2 = 0;
                byte byteField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 2) {
                        byteField2 = SafeParcelReader.readByte(parcel, header);
                    } else if (fieldId == 3) {
                        byteField3 = SafeParcelReader.readByte(parcel, header);
                    } else if (fieldId != 4) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringField4 = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Constructor arguments follow ids 2, 3 and 4.
                return new zzj(byteField2, byteField3, stringField4);
            }
            case 3: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                LatLng latLng = null;
                LatLngBounds latLngBounds = null;
                // Field 2 is kept as a raw binder and wrapped only after the loop, because the
                // loop just collects values in whatever order they arrive.
                IBinder descriptorBinder = null;
                float floatField4 = 0.0f;
                float floatField5 = 0.0f;
                float floatField7 = 0.0f;
                float floatField8 = 0.0f;
                float floatField10 = 0.0f;
                float floatField11 = 0.0f;
                float floatField12 = 0.0f;
                boolean boolField9 = false;
                boolean boolField13 = false;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // Once a type has many ids, a switch replaces the if-chain. Each case stores
                    // one field, and the default skips unknown ids exactly as the if-chains do.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 2:
                            descriptorBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case 3:
                            // LatLng is read as a nested SafeParcelable with its own header. Its
                            // end check runs inside this object's bounds before the outer loop
                            // moves on.
                            latLng = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 4:
                            floatField4 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 5:
                            floatField5 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 6:
                            latLngBounds = SafeParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                            break;
                        case 7:
                            floatField7 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 8:
                            floatField8 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 9:
                            boolField9 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 10:
                            floatField10 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 11:
                            floatField11 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 12:
                            floatField12 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 13:
                            boolField13 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The parsed locals assigned further down replace all five presets set on the next
                // lines. When a field is absent, the value that remains is the local default
                // declared above; for example, a missing field 9 leaves h false.
                GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
                groundOverlayOptions.h = true;
                groundOverlayOptions.i = 0.0f;
                groundOverlayOptions.j = 0.5f;
                groundOverlayOptions.k = 0.5f;
                groundOverlayOptions.l = false;
                // The binder from field 2 is converted to an IObjectWrapper and wrapped in a
                // BitmapDescriptor before the remaining fields are copied.
                groundOverlayOptions.a = new BitmapDescriptor(ObjectWrapper.asInterface(descriptorBinder));
                // These assignments copy fields 3 to 13 in id order onto b through l.
                groundOverlayOptions.b = latLng;
                groundOverlayOptions.c = floatField4;
                groundOverlayOptions.d = floatField5;
                groundOverlayOptions.e = latLngBounds;
                groundOverlayOptions.f = floatField7;
                groundOverlayOptions.g = floatField8;
                groundOverlayOptions.h = boolField9;
                groundOverlayOptions.i = floatField10;
                groundOverlayOptions.j = floatField11;
                groundOverlayOptions.k = floatField12;
                groundOverlayOptions.l = boolField13;
                return groundOverlayOptions;
            }
            case 4: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField1 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringField1 = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // An absent field 1 produces zzkg(null).
                return new zzkg(stringField1);
            }
            case 5: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Uri uri = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // Field 2 goes into the shared i, so a parcel that carries only field 1
                        // yields zzk(uri, 0).
                        i = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzk(uri, i);
            }
            case 6: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Status status = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // Status is read as a nested SafeParcelable through its own CREATOR. It
                        // stays null, and null is passed on, when field 1 is absent.
                        status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new com.google.android.gms.internal.location.zzk(status);
            }
            case 7: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                String stringField6 = null;
                String stringField7 = null;
                String stringField8 = null;
                String stringField13 = null;
                byte byteField9 = 0;
                byte byteField10 = 0;
                byte byteField11 = 0;
                byte byteField12 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // All ids from 2 to 13 are known here: field 2 is the shared int i, fields 3
                    // to 8 and 13 are strings, and fields 9 to 12 are bytes. The constructor
                    // receives them in id order, and ids 1 and above 13 are skipped.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 2:
                            i = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 3:
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 4:
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 5:
                            stringField5 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 6:
                            stringField6 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 7:
                            stringField7 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 8:
                            stringField8 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 9:
                            byteField9 = SafeParcelReader.readByte(parcel, header);
                            break;
                        case 10:
                            byteField10 = SafeParcelReader.readByte(parcel, header);
                            break;
                        case 11:
                            byteField11 = SafeParcelReader.readByte(parcel, header);
                            break;
                        case 12:
                            byteField12 = SafeParcelReader.readByte(parcel, header);
                            break;
                        case 13:
                            stringField13 = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzl(i, stringField3, stringField4, stringField5, stringField6, stringField7, stringField8, byteField9, byteField10, byteField11, byteField12, stringField13);
            }
            case 8:
                // PrewarmRequest reads itself through its Parcel constructor, so this branch
                // performs no header or end check of its own and the parcel format is whatever
                // that constructor consumes.
                return new PrewarmRequest(parcel);
            case 9: {
                // Starts null like the other locals. Declaring it before the header read has no
                // effect on parsing, since the parcel is not touched until validateObjectHeader.
                LatLng latLngField2 = null;
                int end = SafeParcelReader.validateObjectHeader(parcel);
                LatLng latLngField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 2) {
                        latLngField2 = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        latLngField3 = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Field 2 becomes the first LatLng argument and field 3 the second; either is
                // passed as null when absent.
                return new LatLngBounds(latLngField2, latLngField3);
            }
            case 10:
                // Like types 8, 12 and 15, this branch hands the whole parcel to the target's own
                // constructor, with no SafeParcel framing applied here.
                return new zzq(parcel);
            case 11: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                double doubleField2 = 0.0d;
                double doubleField3 = 0.0d;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 2) {
                        doubleField2 = SafeParcelReader.readDouble(parcel, header);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        doubleField3 = SafeParcelReader.readDouble(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Both doubles default to 0.0, so an empty object gives LatLng(0.0, 0.0). Field 2
                // is passed first and field 3 second.
                return new LatLng(doubleField2, doubleField3);
            }
            case 12:
                // Parcel-constructor branch; the imported ads zzp consumes the data itself.
                return new zzp(parcel);
            case 13: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    if (SafeParcelReader.getFieldId(header) != 2) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringField2 = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Field 2 is the only known id, and its string is passed on as read, or null when
                // absent.
                return new MapStyleOptions(stringField2);
            }
            case 14: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField1 = null;
                String stringField2 = null;
                zzkq zzkqField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                Float floatField6 = null;
                // Declared with the wearable zzr, the same type this creator builds for type 28,
                // and read here as a nested parcelable through its CREATOR.
                zzr zzrField7 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            stringField1 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 2:
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 3:
                            zzkqField3 = SafeParcelReader.createParcelable(parcel, header, zzkq.CREATOR);
                            break;
                        case 4:
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 5:
                            stringField5 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 6:
                            // readFloatObject returns a boxed Float, so floatField6 stays null
                            // rather than 0.0f when field 6 is missing and the constructor can
                            // tell absence from zero.
                            floatField6 = SafeParcelReader.readFloatObject(parcel, header);
                            break;
                        case 7:
                            zzrField7 = SafeParcelReader.createParcelable(parcel, header, zzr.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1 to 7. Ids 3 and 7 are nested objects, each bounded by its
                // own header within this one.
                return new zzn(stringField1, stringField2, zzkqField3, stringField4, stringField5, floatField6, zzrField7);
            }
            case 15:
                // Parcel-constructor branch, with no header or end check here.
                return new ReportRequest(parcel);
            case 16: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField1 = null;
                long longField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        stringField1 = SafeParcelReader.createString(parcel, header);
                    } else if (fieldId == 2) {
                        longField2 = SafeParcelReader.readLong(parcel, header);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        i = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Argument order is the reverse of id order: field 3 (held in i), then field 2,
                // then field 1. For example, fields {1: "x", 2: 5L, 3: 2} give zzoh(2, 5L, "x").
                return new zzoh(i, longField2, stringField1);
            }
            case 17: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField3 = null;
                int intField5 = 0;
                String stringField7 = null;
                Bundle bundle = null;
                byte[] bytes = null;
                long longField1 = 0;
                long longField6 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            longField1 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 2:
                            // createByteArray copies the field's bytes into a new array. bytes
                            // stays null when field 2 is absent, which keeps it distinct from an
                            // empty array.
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case 3:
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 4:
                            // createBundle reads a Bundle nested in the field and returns null if
                            // field 4 never appears.
                            bundle = SafeParcelReader.createBundle(parcel, header);
                            break;
                        case 5:
                            intField5 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 6:
                            longField6 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 7:
                            stringField7 = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1 to 7.
                return new zzom(longField1, bytes, stringField3, bundle, intField5, longField6, stringField7);
            }
            case 18: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList<Integer> integers = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // createIntegerList reads field 1 as a list of boxed Integers and leaves
                        // integers null when that field is absent.
                        integers = SafeParcelReader.createIntegerList(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzoo(integers);
            }
            case 19: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList<zzom> items = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // Each element is a zzom, the type this creator builds for type 17, read
                        // through zzom.CREATOR within this object's bounds.
                        items = SafeParcelReader.createTypedList(parcel, header, zzom.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzoq(items);
            }
            case 20: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                LatLng latLng = null;
                String stringField3 = null;
                String stringField4 = null;
                IBinder descriptorBinder = null;
                IBinder viewBinder = null;
                String stringField20 = null;
                float floatField6 = 0.0f;
                float floatField7 = 0.0f;
                float floatField11 = 0.0f;
                // Fields 12 and 14 default to 0.5f and 1.0f instead of zero, the same values as
                // the presets placed on k and m below. An absent field 12 or 14 therefore leaves
                // those two members at their preset values.
                float floatField12 = 0.5f;
                float floatField13 = 0.0f;
                float floatField14 = 1.0f;
                float floatField15 = 0.0f;
                boolean boolField8 = false;
                boolean boolField9 = false;
                boolean boolField10 = false;
                int intField17 = 0;
                int intField19 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // Id 16 has no case, so it is skipped like id 1 or any id above 20.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 2:
                            latLng = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 4:
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 5:
                            descriptorBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case 6:
                            floatField6 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 7:
                            floatField7 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 8:
                            boolField8 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 9:
                            boolField9 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 10:
                            boolField10 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 11:
                            floatField11 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 12:
                            floatField12 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 13:
                            floatField13 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 14:
                            floatField14 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 15:
                            floatField15 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 17:
                            intField17 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 18:
                            viewBinder = SafeParcelReader.readIBinder(parcel, header);
                            break;
                        case 19:
                            intField19 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 20:
                            stringField20 = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Every preset on the following lines is later overwritten by a parsed local, so
                // the effective defaults are those declared above. A parcel that lacks fields 6
                // and 7, for example, leaves e and f at 0.0f rather than the preset 0.5f and 1.0f.
                MarkerOptions markerOptions = new MarkerOptions(0);
                markerOptions.e = 0.5f;
                markerOptions.f = 1.0f;
                markerOptions.h = true;
                markerOptions.i = false;
                markerOptions.j = 0.0f;
                markerOptions.k = 0.5f;
                markerOptions.l = 0.0f;
                markerOptions.m = 1.0f;
                markerOptions.o = 0;
                markerOptions.a = latLng;
                markerOptions.b = stringField3;
                markerOptions.c = stringField4;
                // A missing field 5 leaves d null. Otherwise the binder is converted to an
                // IObjectWrapper and wrapped in a BitmapDescriptor.
                markerOptions.d = descriptorBinder == null ? null : new BitmapDescriptor(ObjectWrapper.asInterface(descriptorBinder));
                markerOptions.e = floatField6;
                markerOptions.f = floatField7;
                markerOptions.g = boolField8;
                markerOptions.h = boolField9;
                markerOptions.i = boolField10;
                markerOptions.j = floatField11;
                markerOptions.k = floatField12;
                markerOptions.l = floatField13;
                markerOptions.m = floatField14;
                markerOptions.n = floatField15;
                // q takes field 19 and o takes field 17. They are separate members, so swapping
                // these two lines would change nothing.
                markerOptions.q = intField19;
                markerOptions.o = intField17;
                // The field 18 binder is turned back into an IObjectWrapper and unwrapped to the
                // object it carries.
                IObjectWrapper viewWrapper = ObjectWrapper.asInterface(viewBinder);
                // A null wrapper gives p null. A wrapped object that is not a View would make this
                // cast throw ClassCastException while the parcel is being read.
                markerOptions.p = viewWrapper != null ? (View) ObjectWrapper.unwrap(viewWrapper) : null;
                markerOptions.r = stringField20;
                return markerOptions;
            }
            case 21: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                long longField3 = 0;
                Long longObjectField4 = null;
                // When the data was produced by writeToParcel above, field 5 never appears, so
                // this local reaches the constructor as null.
                Float floatObjectField5 = null;
                String stringField6 = null;
                String stringField7 = null;
                Double doubleObjectField8 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            intField1 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 3:
                            longField3 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 4:
                            longObjectField4 = SafeParcelReader.readLongObject(parcel, header);
                            break;
                        case 5:
                            floatObjectField5 = SafeParcelReader.readFloatObject(parcel, header);
                            break;
                        case 6:
                            stringField6 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 7:
                            stringField7 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 8:
                            doubleObjectField8 = SafeParcelReader.readDoubleObject(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1 to 8, the same order in which writeToParcel writes them.
                return new zzpl(intField1, stringField2, longField3, longObjectField4, floatObjectField5, stringField6, stringField7, doubleObjectField8);
            }
            case 22: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                zzkq zzkqField3 = null;
                ArrayList<zzn> items = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Three-way dispatch: field 1 goes to the shared i, field 2 is a list of zzn
                    // (the type built for type 14), field 3 is a nested zzkq, and every other id
                    // is skipped.
                    if (fieldId == 1) {
                        i = SafeParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        if (fieldId != 3) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            zzkqField3 = SafeParcelReader.createParcelable(parcel, header, zzkq.CREATOR);
                        }
                    } else {
                        items = SafeParcelReader.createTypedList(parcel, header, zzn.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Argument order matches ids 1, 2 and 3, with a null list or null zzkq when the
                // corresponding field is absent.
                return new com.google.android.gms.wearable.internal.zzp(i, items, zzkqField3);
            }
            case 23: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Float floatObjectField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 2) {
                        i = SafeParcelReader.readInt(parcel, header);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        floatObjectField3 = SafeParcelReader.readFloatObject(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // An absent field 2 passes 0 as the int argument, and an absent field 3 passes a
                // null Float; for example, fields {2: 1} give PatternItem(1, null).
                return new PatternItem(i, floatObjectField3);
            }
            case 24: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Uri uri = null;
                Bundle bundle = null;
                long longField6 = 0;
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // Ids 2, 4, 5 and 6 are read, while id 3, id 1 and anything above 6 fall
                    // through to skipUnknownField.
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 2) {
                        uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    } else if (fieldId == 4) {
                        bundle = SafeParcelReader.createBundle(parcel, header);
                    } else if (fieldId == 5) {
                        bytes = SafeParcelReader.createByteArray(parcel, header);
                    } else if (fieldId != 6) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        longField6 = SafeParcelReader.readLong(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow the id order 2, 4, 5 and 6, and longField6 stays 0 when field 6
                // is absent.
                return new PutDataRequest(uri, bundle, bytes, longField6);
            }
            case 25: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean boolField3 = false;
                String stringField2 = null;
                String stringField4 = null;
                String stringField5 = null;
                int intField1 = 0;
                int intField6 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // Ids 1 to 6 are all known here, but the constructor takes them in a different
                    // order from the one they are read in.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            intField1 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 3:
                            boolField3 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 4:
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 5:
                            stringField5 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 6:
                            intField6 = SafeParcelReader.readInt(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The ints from fields 1 and 6 come first, then the strings from fields 2, 4 and
                // 5, then the boolean from field 3. For example, fields {1: 2, 3: true, 6: 9} give
                // Term(2, 9, null, null, null, true).
                return new Term(intField1, intField6, stringField2, stringField4, stringField5, boolField3);
            }
            case 26: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                LatLng latLng = null;
                String stringField3 = null;
                String stringField4 = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 2) {
                        latLng = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    } else if (fieldId == 3) {
                        stringField3 = SafeParcelReader.createString(parcel, header);
                    } else if (fieldId != 4) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringField4 = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Any of fields 2 to 4 that is absent is passed as null.
                return new PointOfInterest(latLng, stringField3, stringField4);
            }
            case 27: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                // Boxed so that an absent field 21 stays null instead of becoming false.
                Boolean boolObjectField21 = null;
                ArrayList<String> stringsField23 = null;
                String stringField27 = null;
                // Fields 25, 26, 31 and 36 start as empty strings, so when absent the constructor
                // receives an empty string rather than null. Fields 27, 8, 12 and 35 and the other
                // strings start at null.
                String stringField25 = "";
                String stringField26 = "";
                String stringField31 = "";
                String stringField36 = "";
                String stringField8 = null;
                String stringField12 = null;
                String stringField35 = null;
                long longField6 = 0;
                long longField7 = 0;
                long longField14 = 0;
                long longField22 = 0;
                long longField29 = 0;
                long longField34 = 0;
                long longField37 = 0;
                long longField39 = 0;
                // When absent, field 11 defaults to -2147483648 and field 30 to 100. Like the true
                // defaults of fields 9 and 16, these differ from the zero values the other
                // primitives fall back to.
                long longField11 = -2147483648L;
                int intField30 = 100;
                int intField15 = 0;
                int intField32 = 0;
                int intField38 = 0;
                boolean boolField9 = true;
                boolean boolField16 = true;
                boolean boolField10 = false;
                boolean boolField18 = false;
                boolean boolField28 = false;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    // Ids 1, 13, 17, 19, 20, 24 and 33 have no case here, nor does any id above
                    // 39, and all of them are skipped by length.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 2:
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 3:
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 4:
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 5:
                            stringField5 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 6:
                            longField6 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 7:
                            longField7 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 8:
                            stringField8 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 9:
                            boolField9 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 10:
                            boolField10 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 11:
                            longField11 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 12:
                            stringField12 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 14:
                            longField14 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 15:
                            intField15 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 16:
                            boolField16 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 18:
                            boolField18 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 21:
                            // readBooleanObject is used instead of readBoolean so that the null
                            // default survives when field 21 is missing.
                            boolObjectField21 = SafeParcelReader.readBooleanObject(parcel, header);
                            break;
                        case 22:
                            longField22 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 23:
                            // createStringList reads field 23 as a list of strings and keeps
                            // stringsField23 null when that field is absent.
                            stringsField23 = SafeParcelReader.createStringList(parcel, header);
                            break;
                        case 25:
                            stringField25 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 26:
                            stringField26 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 27:
                            stringField27 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 28:
                            boolField28 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 29:
                            longField29 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 30:
                            intField30 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 31:
                            stringField31 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 32:
                            intField32 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 34:
                            longField34 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 35:
                            stringField35 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 36:
                            stringField36 = SafeParcelReader.createString(parcel, header);
                            break;
                        case 37:
                            longField37 = SafeParcelReader.readLong(parcel, header);
                            break;
                        case 38:
                            intField38 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 39:
                            longField39 = SafeParcelReader.readLong(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The 32 arguments follow ascending id order from 2 to 39, leaving out the skipped
                // ids. A new field has to be inserted at its id's position in this call and in the
                // matching constructor.
                return new com.google.android.gms.measurement.internal.zzr(stringField2, stringField3, stringField4, stringField5, longField6, longField7, stringField8, boolField9, boolField10, longField11, stringField12, longField14, intField15, boolField16, boolField18, boolObjectField21, longField22, stringsField23, stringField25, stringField26, stringField27, boolField28, longField29, intField30, stringField31, intField32, longField34, stringField35, stringField36, longField37, intField38, longField39);
            }
            case 28: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean boolField1 = false;
                ArrayList<String> strings = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        boolField1 = SafeParcelReader.readBoolean(parcel, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        strings = SafeParcelReader.createStringList(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The list from field 2 is passed before the boolean from field 1, the reverse of
                // id order; fields {1: true} alone give zzr(null, true).
                return new zzr(strings, boolField1);
            }
            default: {
                // Reached for every selector outside 0 to 28. It reads PolylineOptions fields 2 to
                // 13 and skips id 1 and anything higher.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList<LatLng> points = null;
                ArrayList<PatternItem> patternItems = null;
                ArrayList<StyleSpan> styleSpans = null;
                Cap capField9 = null;
                Cap capField10 = null;
                float floatField3 = 0.0f;
                float floatField5 = 0.0f;
                int intField4 = 0;
                boolean boolField6 = false;
                boolean boolField7 = false;
                boolean boolField8 = false;
                int intField11 = 0;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 2:
                            // points, patternItems and styleSpans each stay null when their field
                            // is absent. Each is read as a typed list whose elements have their
                            // own headers.
                            points = SafeParcelReader.createTypedList(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            floatField3 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 4:
                            intField4 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 5:
                            floatField5 = SafeParcelReader.readFloat(parcel, header);
                            break;
                        case 6:
                            boolField6 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 7:
                            boolField7 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 8:
                            boolField8 = SafeParcelReader.readBoolean(parcel, header);
                            break;
                        case 9:
                            // Fields 9 and 10 are each a nested Cap read with Cap.CREATOR, and
                            // either is passed as null when absent.
                            capField9 = SafeParcelReader.createParcelable(parcel, header, Cap.CREATOR);
                            break;
                        case 10:
                            capField10 = SafeParcelReader.createParcelable(parcel, header, Cap.CREATOR);
                            break;
                        case 11:
                            intField11 = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 12:
                            patternItems = SafeParcelReader.createTypedList(parcel, header, PatternItem.CREATOR);
                            break;
                        case 13:
                            styleSpans = SafeParcelReader.createTypedList(parcel, header, StyleSpan.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 2 to 13 in order. The three lists take the second, eleventh
                // and twelfth argument positions, and the two Caps the eighth and ninth.
                return new PolylineOptions(points, floatField3, intField4, floatField5, boolField6, boolField7, boolField8, capField9, capField10, intField11, patternItems, styleSpans);
            }
        }
    }

    /**
     * Stores the selector with no range check. Values 0 to 28 pick specific types, and any other
     * value selects PolylineOptions in both newArray and createFromParcel.
     */
    public ParcelCreator(int i) {
        this.type = i;
    }
}
