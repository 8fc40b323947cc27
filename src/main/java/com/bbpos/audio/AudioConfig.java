/*
 * Picks audio settings for the running handset once, when the class is first initialized, by
 * matching the Android Build model and manufacturer strings against fixed lists. The results go
 * into package-visible static fields, alongside shared references to the audio objects. Field
 * initializers run first and then the two static blocks in source order. The second block resets
 * each setting to a default and overrides it when a list matches, calling three private helpers
 * for the data rate, offset and gain. The code value depends on both the data rate and the legacy
 * flag, so it is derived last. wakeWaiter uses the shared device and a private monitor to signal a
 * thread waiting on that monitor.
 */
package com.bbpos.audio;

import android.os.Build;

import java.util.Locale;

/**
 * Has only static members plus the implicit default constructor. Because the class is final, its
 * protected members cannot be reached through a subclass and are visible only inside this package.
 * So every class in the package shares one copy of each value below, set up during a single class
 * initialization.
 */
final class AudioConfig {

    /**
     * Shared device reference that starts null; no statement in this class assigns it. wakeWaiter
     * calls onWake on it without checking for null, so the field has to hold an object before that
     * method runs, or the call throws NullPointerException.
     */
    protected static AudioDevice device = null;
    /**
     * Like device, these three references start null and are not assigned in this class. Any code
     * in the package that reads them has to allow for null until some other code stores an object
     * here.
     */
    protected static CommandHandler listener =  null;
    protected static AudioRecorder manager = null;
    protected static AudioTrackSink processor = null;

    /**
     * Controls the fallback for a model that matches none of the deviceFlag lists: while this is
     * true, such a model gets 2 instead of 0. The field is private, starts true and is not changed
     * anywhere in this class, so during initialization the fallback is always 2.
     */
    private static boolean strictMode = true;
    private static boolean debugMode = false;
    /**
     * Private monitor used by wakeWaiter. Being final, it cannot be replaced between a thread's
     * wait and another thread's notify; if it were replaced, the notify would go to a different
     * monitor from the one being waited on.
     */
    private static final Object lock = new Object();
    protected static boolean initialized = false;
    /**
     * The field initializer allocates this array before the first static block runs, because field
     * initializers and static blocks execute in source order. The filling loop therefore always
     * finds a 254-element array, never null.
     */
    private static byte[] sequence = new byte[254];

    /**
     * The literal values from here down to code are only starting points. The second static block
     * reassigns every one of these settings before class initialization ends, and the JVM makes
     * other threads wait for that to finish, so they never see these literals. The fields stay
     * non-final and package-visible, so code in the package can still overwrite them later.
     */
    protected static double sampleRate = 11025;
    /**
     * Ends initialization as 0 or 1; only the variant list in the second static block produces 1.
     */
    protected static int variant = 0;
    /**
     * Ends initialization as one of 0, 1, 2, 3, 4, 5, 6 or 8. No branch produces 7, and 8 comes
     * only from a two-name list.
     */
    protected static int deviceFlag = 0;
    /**
     * Ends initialization true for exactly six model names and false for all other models.
     */
    protected static boolean legacyDevice = false;
    /**
     * After initialization this holds 16, 25 or 50. The same three values occur for frameSize, but
     * each field is chosen from its own lists, so a model can get different values for the two.
     */
    protected static int bufferSize = 16;
    protected static int frameSize = 16;
    /**
     * Always replaced by the result of computeDataRate, which can only be 2000, 4000 or 7350. This
     * starting 7350 equals the value that helper gives to models in none of its lists.
     */
    protected static int dataRate = 7350;
    /**
     * Private, so the only reader is this class: the code selection at the end of the second
     * static block. That block sets this flag before it selects code.
     */
    private static boolean legacyMode = false;
    /**
     * Ends as NORMAL or as DiffNew4K, which only three exact model names select.
     */
    protected static Modem.AudioMode mode = Modem.AudioMode.NORMAL;
    /**
     * Ends as 0 or 34, depending on whether computeOffset finds the model in its single list.
     */
    protected static int offset = 0;
    /**
     * Starts at 0, but computeGain returns only 1 or 6, so after initialization gain is never 0.
     */
    protected static int gain = 0;
    /**
     * Always reassigned at the end of the second static block to one of six values, derived from
     * dataRate and legacyMode. The value 0x10 written here is the one an unlisted model ends up
     * with anyway.
     */
    protected static byte code = 0x10;

    static {
        Build.MANUFACTURER.equalsIgnoreCase("SONY");
        if (!Build.MANUFACTURER.equalsIgnoreCase("MOTOROLA") && !Build.MANUFACTURER.equalsIgnoreCase("COOLPAD")) {
            Build.MANUFACTURER.equalsIgnoreCase("ZTE");
        }

        boolean[] CrcPresets = new boolean[2];
        CrcPresets[1] = true;

        int[] HistogramBins = new int[2];
        HistogramBins[0] = 6;
        HistogramBins[1] = 1;

        int[] AnotherBufferLimit = new int[3];
        AnotherBufferLimit[0] = 16;
        AnotherBufferLimit[1] = 25;
        AnotherBufferLimit[2] = 50;

        int[] AnotherFrameLimit = new int[3];
        AnotherFrameLimit[0] = 1;
        AnotherFrameLimit[1] = 25;
        AnotherFrameLimit[2] = 50;

        int[] someIntArraySetsTwo = new int[2];
        someIntArraySetsTwo[1] = 1;

        byte[] byteArray = {-29,-106,63,-111,-1,-62,-69,-127};

        // sequence holds the values 1..254
        for (int i = 0; i < sequence.length; i++) {
            // The cast narrows int to byte, so stored values above 127 wrap around. For example, i
            // = 127 stores (byte) 128, which is -128, and the last slot, i = 253, stores (byte)
            // 254, which is -2. Code that reads these entries must mask with & 0xFF to get the
            // unsigned 128..254 back.
            sequence[i] = (byte) (i + 1);
        }
    }

    static {
        // Resetting before the model test means this block alone decides the outcome: 3000 for a
        // listed model and 11025 for any other. Any exception thrown in this block would fail
        // class initialization with ExceptionInInitializerError, and the class would stay unusable
        // for the rest of the process.
        sampleRate = 11025;
		if (android.os.Build.MODEL.equalsIgnoreCase("5860E")
				|| android.os.Build.MODEL.equalsIgnoreCase("7260A")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6603")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6902")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6903")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6906")
				|| android.os.Build.MODEL.equalsIgnoreCase("C771")
				|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7290")
				|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8017")
				|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8970L")
				|| android.os.Build.MODEL.equalsIgnoreCase("DROID X2")
				|| android.os.Build.MODEL.equalsIgnoreCase("F-05E")
				|| android.os.Build.MODEL.equalsIgnoreCase("GN800")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I8250")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9208")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-S6102")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC 7088")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC One S")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC One X")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC Z560e")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G6-C00")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI MT1-U06")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8300")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI U8815")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI U8825D")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI-M835")
				|| android.os.Build.MODEL.equalsIgnoreCase("Huawei-U8665")
				|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch3")
				|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch U81t")
				|| android.os.Build.MODEL.equalsIgnoreCase("L39h")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A298t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A360")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A65")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A690")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A710e")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A765e")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A788t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A828t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo K800")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo K860")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S850t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S880i")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S899T")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S930")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-F240L")
				|| android.os.Build.MODEL.equalsIgnoreCase("LT18i")
				|| android.os.Build.MODEL.equalsIgnoreCase("LT22i")
				|| android.os.Build.MODEL.equalsIgnoreCase("MI 2SC")
				|| android.os.Build.MODEL.equalsIgnoreCase("MOTWX435KT")
				|| android.os.Build.MODEL.equalsIgnoreCase("Mswipe")
				|| android.os.Build.MODEL.equalsIgnoreCase("MT620")
				|| android.os.Build.MODEL.equalsIgnoreCase("MT865")
				|| android.os.Build.MODEL.equalsIgnoreCase("Prism")
				|| android.os.Build.MODEL.equalsIgnoreCase("T9200")
				|| android.os.Build.MODEL.equalsIgnoreCase("TCLW989")
				|| android.os.Build.MODEL.equalsIgnoreCase("T-Mobile myTouch 3G Slide")
				|| android.os.Build.MODEL.equalsIgnoreCase("TOOKY T1982")
				|| android.os.Build.MODEL.equalsIgnoreCase("U9500")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo S7t")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y1")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y15T")
				|| android.os.Build.MODEL.equalsIgnoreCase("XT882")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE N9120")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U788+")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U807")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U817")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U880F1")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U880s")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U970") || android.os.Build.MODEL.equalsIgnoreCase("ZTE V988")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE-T U812")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9500")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9502")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9505")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9506")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9508")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-01D")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-04E")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I545")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I959")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R970")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I337")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I537")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-M919")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N045")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E300")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E330")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9006")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L720")) {
			// The only assignment that lowers the rate. Since sampleRate is a double, the int
			// literal is widened and stored as 3000.0.
			sampleRate = 3000;
		}

        // Reset first so that the list alone decides between 0 and 1. A model can also appear in
        // the other lists in this block; each setting is decided by its own test, so matching here
        // has no effect on them.
        variant = 0;
		// Because || short-circuits, evaluation stops at the first true test. The order of entries
		// changes how many string comparisons run, but never the result. All of this runs once,
		// during class initialization, so the cost of repeated toUpperCase calls is paid only once
		// per process.
		if (android.os.Build.MODEL.equalsIgnoreCase("A500")
				|| android.os.Build.MODEL.equalsIgnoreCase("ADR6410LVW")
				|| android.os.Build.MODEL.equalsIgnoreCase("DROID2")
				|| android.os.Build.MODEL.equalsIgnoreCase("F-05D")
				|| android.os.Build.MODEL.equalsIgnoreCase("GHONG W100")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I8250")
				|| android.os.Build.MODEL.equalsIgnoreCase("H30-C00")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC M8t")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC One X+")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC One")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC One_M8")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC X920e")
				|| android.os.Build.MODEL.equalsIgnoreCase("Hyundai H6")
				|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1")
				|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch U9")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A278t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A288t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A520")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000-H")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A590")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A820t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo K900")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo P70")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S720")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-P970")
				|| android.os.Build.MODEL.equalsIgnoreCase("LT26i")
				|| android.os.Build.MODEL.equalsIgnoreCase("LT28at")
				|| android.os.Build.MODEL.equalsIgnoreCase("LT30at")
				|| android.os.Build.MODEL.equalsIgnoreCase("M030")
				|| android.os.Build.MODEL.equalsIgnoreCase("M031")
				|| android.os.Build.MODEL.equalsIgnoreCase("MI 1SC")
				|| android.os.Build.MODEL.equalsIgnoreCase("MI 4LTE")
				|| android.os.Build.MODEL.equalsIgnoreCase("Milestone 2")
				|| android.os.Build.MODEL.equalsIgnoreCase("MT680")
				|| android.os.Build.MODEL.equalsIgnoreCase("R801")
				|| android.os.Build.MODEL.equalsIgnoreCase("S36h")
				|| android.os.Build.MODEL.equalsIgnoreCase("TOOKY T1982")
				|| android.os.Build.MODEL.equalsIgnoreCase("VS840 4G")
				|| android.os.Build.MODEL.equalsIgnoreCase("VS930 4G")
				|| android.os.Build.MODEL.equalsIgnoreCase("VTAB1008")
				|| android.os.Build.MODEL.equalsIgnoreCase("XM50t")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7100")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7102")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7105")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7105")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7108")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5100")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5110")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5113")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7500")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7510")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-02E")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I605")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I905")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I915")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-N719")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R950")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I317")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N025")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-T889")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E250")
				|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L900")) {
			// The only assignment of 1, so variant == 1 after initialization means the model
			// matched the list above.
			variant = 1;
		}

        // Unlike the other settings, deviceFlag is chosen by an if/else-if chain in which the
        // first matching list wins, so a model named in two lists takes the value of the earlier
        // one. The order of the branches is therefore part of the result: moving a branch can
        // change the flag for every model it shares with a later list.
        deviceFlag = 0;
		// These models are given 0 explicitly, and that matters, because the final else does not
		// give 0 to unlisted models while strictMode is true. Taking a model out of this list
		// would move it to a later list's value or to the fallback of 2.
		if (android.os.Build.MODEL.equalsIgnoreCase("8720")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 5951")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7290")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8970L")
            || android.os.Build.MODEL.equalsIgnoreCase("G620-L75")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-P3110")
            || android.os.Build.MODEL.equalsIgnoreCase("HM 1SW")
            || android.os.Build.MODEL.equalsIgnoreCase("IQ445")
            || android.os.Build.MODEL.equalsIgnoreCase("K-Touch U81t")
            || android.os.Build.MODEL.equalsIgnoreCase("L39h")
            || android.os.Build.MODEL.equalsIgnoreCase("L39t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A278t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A590")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A800")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S880i")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S930")
            || android.os.Build.MODEL.equalsIgnoreCase("LG-LS840")
            || android.os.Build.MODEL.equalsIgnoreCase("MI 2A")
            || android.os.Build.MODEL.equalsIgnoreCase("MI 4W")
            || android.os.Build.MODEL.equalsIgnoreCase("MI-ONE Plus")
            || android.os.Build.MODEL.equalsIgnoreCase("SM-N900")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo X510t")
            || android.os.Build.MODEL.equalsIgnoreCase("X907")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE N5S")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q503U")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U807")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U880F1")) {
            // Example: a model in this list that is also in the flag-4 list further down still
            // ends with 0, because the chain stops at this branch.
            deviceFlag = 0;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("M355")
            || android.os.Build.MODEL.equalsIgnoreCase("M356")) {
            // The only branch that produces 8, and only for two exact model names.
            deviceFlag = 8;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("EVO")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC One S")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A680")) {
            // Three exact names map to 6. Because the first list is checked earlier, a model in
            // both lists would get 0, not 6.
            deviceFlag = 6;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("HTC Z710t")) {
            // A single exact model name gets 5.
            deviceFlag = 5;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("A690")
            || android.os.Build.MODEL.equalsIgnoreCase("A720")
            || android.os.Build.MODEL.equalsIgnoreCase("AMOI A920W")
            || android.os.Build.MODEL.equalsIgnoreCase("AMOI N890")
            || android.os.Build.MODEL.equalsIgnoreCase("AUX V950")
            || android.os.Build.MODEL.equalsIgnoreCase("BIRD A11C")
            || android.os.Build.MODEL.equalsIgnoreCase("C605")
            || android.os.Build.MODEL.equalsIgnoreCase("C6802")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 5892")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7235")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7295C")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7296")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7298A")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8675")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 9976A")
            || android.os.Build.MODEL.equalsIgnoreCase("Coolpad8295M")
            || android.os.Build.MODEL.equalsIgnoreCase("DOOV D360")
            || android.os.Build.MODEL.equalsIgnoreCase("DOOV D500")
            || android.os.Build.MODEL.equalsIgnoreCase("DOOV S1")
            || android.os.Build.MODEL.equalsIgnoreCase("DOOV_D50")
            || android.os.Build.MODEL.equalsIgnoreCase("DROIDX")
            || android.os.Build.MODEL.equalsIgnoreCase("GN137")
            || android.os.Build.MODEL.equalsIgnoreCase("GN180")
            || android.os.Build.MODEL.equalsIgnoreCase("GN305")
            || android.os.Build.MODEL.equalsIgnoreCase("GN700W")
            || android.os.Build.MODEL.equalsIgnoreCase("GN705T")
            || android.os.Build.MODEL.equalsIgnoreCase("GN9000")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-I9050")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-I9220")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-S7278")
            || android.os.Build.MODEL.equalsIgnoreCase("H30-C00")
            || android.os.Build.MODEL.equalsIgnoreCase("H30-U10")
            || android.os.Build.MODEL.equalsIgnoreCase("Hasee_H45_T2")
            || android.os.Build.MODEL.equalsIgnoreCase("HS-T950")
            || android.os.Build.MODEL.equalsIgnoreCase("HS-T959")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC D516t")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC D610t")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC D816t")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC D816w")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC D820u")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC M8t")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC One X")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC One_M8")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC6435LVW")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI C8816")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G610-T00")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G610-U00")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G716-L070")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G750-T20")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI P6-C00")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI U8661")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI U9200")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U01")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y325-T00")
            || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y516-T00")
            || android.os.Build.MODEL.equalsIgnoreCase("HS-U970")
            || android.os.Build.MODEL.equalsIgnoreCase("HS-X8T")
            || android.os.Build.MODEL.equalsIgnoreCase("Jiayu G2")
            || android.os.Build.MODEL.equalsIgnoreCase("JY_G2F")
            || android.os.Build.MODEL.equalsIgnoreCase("K-Touch T619")
            || android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1")
            || android.os.Build.MODEL.equalsIgnoreCase("K-Touch U9")
            || android.os.Build.MODEL.equalsIgnoreCase("K-Touch W619")
            || android.os.Build.MODEL.equalsIgnoreCase("K-Touch W95")
            || android.os.Build.MODEL.equalsIgnoreCase("KR-CONOR E188")
            || android.os.Build.MODEL.equalsIgnoreCase("LA2-T")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A308t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A560")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A628t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A630t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A660")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A668t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A670t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A708t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A788t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A830")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A850+")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A880")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A889")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000-H")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo K920")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo P700")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo P770")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S660")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S820")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S850t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S860e")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S898t+")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S890")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S938t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S968t")
            || android.os.Build.MODEL.equalsIgnoreCase("LG-F160K")
            || android.os.Build.MODEL.equalsIgnoreCase("LG-P990")
            || android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e")
            || android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A780e")
            || android.os.Build.MODEL.equalsIgnoreCase("M1")
            || android.os.Build.MODEL.equalsIgnoreCase("MAX X7")
            || android.os.Build.MODEL.equalsIgnoreCase("MB855")
            || android.os.Build.MODEL.equalsIgnoreCase("ME722")
            || android.os.Build.MODEL.equalsIgnoreCase("MediaPad 10 LINK")
            || android.os.Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0")
            || android.os.Build.MODEL.equalsIgnoreCase("MT27i")
            || android.os.Build.MODEL.equalsIgnoreCase("MX4")
            || android.os.Build.MODEL.equalsIgnoreCase("NX505J")
            || android.os.Build.MODEL.equalsIgnoreCase("Philips W8355")
            || android.os.Build.MODEL.equalsIgnoreCase("R813T")
            || android.os.Build.MODEL.equalsIgnoreCase("R819T")
            || android.os.Build.MODEL.equalsIgnoreCase("R821T")
            || android.os.Build.MODEL.equalsIgnoreCase("R827T")
            || android.os.Build.MODEL.equalsIgnoreCase("R829T")
            || android.os.Build.MODEL.equalsIgnoreCase("R833T")
            || android.os.Build.MODEL.equalsIgnoreCase("SCH-P729")
            || android.os.Build.MODEL.equalsIgnoreCase("T8620")
            || android.os.Build.MODEL.equalsIgnoreCase("T8951")
            || android.os.Build.MODEL.equalsIgnoreCase("TCL J720")
            || android.os.Build.MODEL.equalsIgnoreCase("TCL S700")
            || android.os.Build.MODEL.equalsIgnoreCase("TCL S720T")
            || android.os.Build.MODEL.equalsIgnoreCase("TCL S950")
            || android.os.Build.MODEL.equalsIgnoreCase("TCL S960")
            || android.os.Build.MODEL.equalsIgnoreCase("TD009")
            || android.os.Build.MODEL.equalsIgnoreCase("U8836D")
            || android.os.Build.MODEL.equalsIgnoreCase("UMI_X1")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo E3")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo S7")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo S9")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo V2")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo X1")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo X5L")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo Y13")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo Y22")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo Y27")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo Y3t")
            || android.os.Build.MODEL.equalsIgnoreCase("W960")
            || android.os.Build.MODEL.equalsIgnoreCase("X909T")
            || android.os.Build.MODEL.equalsIgnoreCase("XM50h")
            || android.os.Build.MODEL.equalsIgnoreCase("XM50t")
            || android.os.Build.MODEL.equalsIgnoreCase("XT800")
            || android.os.Build.MODEL.equalsIgnoreCase("Y3t")
            || android.os.Build.MODEL.equalsIgnoreCase("Y511-U00")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE G717C")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE N880G")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE N881F")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE N980")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q201T")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q501T")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q501U")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q503U")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q505T")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U795")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U818")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U879")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U960E")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U960s2")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U960s3")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U968")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U988S")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE V967S")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE-U969")) {
            // The longest list. It gives 4 to any exact match that the 0, 8, 6 and 5 branches
            // above have not already taken.
            deviceFlag = 4;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("Andi4.5P_IPS_Glitter")
            || android.os.Build.MODEL.equalsIgnoreCase("DROID X2")
            || android.os.Build.MODEL.equalsIgnoreCase("DROID3")
            || android.os.Build.MODEL.equalsIgnoreCase("HYUNDAI H6")
            || android.os.Build.MODEL.equalsIgnoreCase("Motorola Electrify")
            || android.os.Build.MODEL.equalsIgnoreCase("MT870")
            || android.os.Build.MODEL.equalsIgnoreCase("U701")
            || android.os.Build.MODEL.equalsIgnoreCase("V62A")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo S7t")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo Y20T")
            || android.os.Build.MODEL.equalsIgnoreCase("XT882")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q705U")
            || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9006")) {
            // Gives 3 to the exact names above, and also to any model whose upper-cased name
            // contains the token in the last test of this branch.
            deviceFlag = 3;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("DROID RAZR")
            || android.os.Build.MODEL.equalsIgnoreCase("droid2")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-I8250")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-I9128")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-P3100")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-S5570I")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC 802d")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC 802t")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC 802w")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC One")
            || android.os.Build.MODEL.equalsIgnoreCase("HTC X920e")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A820t")
            || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A828t")
            || android.os.Build.MODEL.equalsIgnoreCase("mb860")
            || android.os.Build.MODEL.equalsIgnoreCase("ME525+")
            || android.os.Build.MODEL.equalsIgnoreCase("milestone")
            || android.os.Build.MODEL.equalsIgnoreCase("U701T")
            || android.os.Build.MODEL.equalsIgnoreCase("ZTE U880s")) {
            // While strictMode is true, being listed here gives the same 2 that the fallback
            // would. It changes the outcome only for a model that would otherwise reach the next
            // branch and get 1, or if strictMode were false.
            deviceFlag = 2;
        } else if ((android.os.Build.MANUFACTURER.equalsIgnoreCase("motorola")
            || android.os.Build.MODEL.equalsIgnoreCase("Galaxy Nexus")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-I9500")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-I9505")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-P7510")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-S7568"))
        || android.os.Build.MODEL.equalsIgnoreCase("Lenovo P70")
            || android.os.Build.MODEL.equalsIgnoreCase("MI 4LTE")
            || android.os.Build.MODEL.equalsIgnoreCase("Nexus S")
            || android.os.Build.MODEL.equalsIgnoreCase("S36h")
            || android.os.Build.MODEL.equalsIgnoreCase("T9200")
            || android.os.Build.MODEL.equalsIgnoreCase("U9500")
            || android.os.Build.MODEL.equalsIgnoreCase("vivo S7i(t)")
            || android.os.Build.MODEL.equalsIgnoreCase("XT1058")
            || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9005")
            || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9009")) {
            // The condition above starts with a manufacturer comparison, so every device from that
            // maker that reaches this branch gets 1, whatever its model name. The inner
            // parentheses group only || terms and do not change the logic. Models that match
            // nothing here fall through to the else.
            deviceFlag = 1;
        } else {
            // Fallback for a model that matched no branch: 0 is written first and then replaced
            // when strictMode is set.
            deviceFlag = 0;
            if (strictMode) {
                // Nothing in this class clears strictMode, so any unmatched model ends
                // initialization here with 2.
                deviceFlag = 2;
            }
        }

        // Computed as one boolean expression, so no reset is needed. The result is true only for
        // these six exact model names and false for all other models.
        legacyDevice = (android.os.Build.MODEL.equalsIgnoreCase("GT-I8250")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-S5820")
            || android.os.Build.MODEL.equalsIgnoreCase("GT-S6102")
            || android.os.Build.MODEL.equalsIgnoreCase("SPH-D600")
            || android.os.Build.MODEL.equalsIgnoreCase("SPH-M830")
            || android.os.Build.MODEL.equalsIgnoreCase("SPH-M950"));

        // Reset to 16 for unlisted models. The two branches below exclude each other and the 50
        // list is tested first, so a model in both lists would get 50.
        bufferSize = 16;
        if (android.os.Build.MODEL.equalsIgnoreCase("C771")
                || android.os.Build.MODEL.equalsIgnoreCase("DROID3")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-S6102")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D610t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D816t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D820u")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC One")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC X920e")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo K900")
                || android.os.Build.MODEL.equalsIgnoreCase("M9")
                || android.os.Build.MODEL.equalsIgnoreCase("MT620")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE-T U880")) {
            // 50 for the first list, the largest value this field can take.
            bufferSize = 50;
        } else if (android.os.Build.MODEL.equalsIgnoreCase("vivo X1")
                || android.os.Build.MODEL.equalsIgnoreCase("M1")
                || android.os.Build.MODEL.equalsIgnoreCase("R833T")
                ) {
            // 25 applies only to models not already given 50, and only through these three exact
            // names.
            bufferSize = 25;
        }

        // Follows the same pattern as bufferSize: 16 by default, 50 for the first list and 25 for
        // the second, with the first match winning.
        frameSize = 16;
        if (android.os.Build.MODEL.equalsIgnoreCase("8150")
                || android.os.Build.MODEL.equalsIgnoreCase("ASUS_T00J")
                || android.os.Build.MODEL.equalsIgnoreCase("C6902")
                || android.os.Build.MODEL.equalsIgnoreCase("C6903")
                || android.os.Build.MODEL.equalsIgnoreCase("C6906")
                || android.os.Build.MODEL.equalsIgnoreCase("C771")
                || android.os.Build.MODEL.equalsIgnoreCase("DROID X2")
                || android.os.Build.MODEL.equalsIgnoreCase("GHONG W100")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I8250")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-S7508")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC Hero")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC M8t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC One")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G6-C00")
                || android.os.Build.MODEL.equalsIgnoreCase("HYUNDAI H6")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A390t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A65")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A798t")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-F320L")
                || android.os.Build.MODEL.equalsIgnoreCase("M9")
                || android.os.Build.MODEL.equalsIgnoreCase("P-07C")
                || android.os.Build.MODEL.equalsIgnoreCase("Q10")
                || android.os.Build.MODEL.equalsIgnoreCase("R801")
                || android.os.Build.MODEL.equalsIgnoreCase("R819T")
                || android.os.Build.MODEL.equalsIgnoreCase("SCH-I400")
                || android.os.Build.MODEL.equalsIgnoreCase("SPH-M910")
                || android.os.Build.MODEL.equalsIgnoreCase("T-Mobile G2")
                || android.os.Build.MODEL.equalsIgnoreCase("TOOKY T85")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo Y27")
                || android.os.Build.MODEL.equalsIgnoreCase("XT882")
                || android.os.Build.MODEL.equalsIgnoreCase("YUSUN--W 800")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE-T U880")) {
            // Exact matches here get 50. They take priority over the broader second test, so a
            // device that meets both conditions keeps 50.
            frameSize = 50;
        } else if (android.os.Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).contains("SAMSUNG")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad8295M")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC6435LVW")
                || android.os.Build.MODEL.equalsIgnoreCase("K-Touch W619")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A366t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S850t")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-P769")
                || android.os.Build.MODEL.equalsIgnoreCase("SPH-M830")
                || android.os.Build.MODEL.equalsIgnoreCase("SPH-M950")
                || android.os.Build.MODEL.equalsIgnoreCase("TCL S960")
                || android.os.Build.MODEL.equalsIgnoreCase("XM50h")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9500")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9502")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9505")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9506")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9508")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-01D")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-04E")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I545")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I959")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R970")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I337")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I537")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-M919")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N045")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E300")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E330")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N750")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9000")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9002")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9005")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9008")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9009")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L720")) {
            // The second condition opens with a contains test on the upper-cased manufacturer
            // string, so any device whose maker name contains that word gets 25 unless its model
            // is in the 50 list. For example, such a device with an unlisted model ends at 25,
            // while one whose model is also in the first list stays at 50.
            frameSize = 25;
        }
        // dataRate has to be settled before the code selection at the end of this block, which
        // branches on it. Calling the helper in the middle of static initialization works because
        // it reads only the Build strings and none of the fields still being set.
        dataRate = computeDataRate();

        // Reset, then set for listed models. Like dataRate, it must be final before the code
        // selection below, which reads it.
        legacyMode = false;
		if (android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8076D")
				|| android.os.Build.MODEL.equalsIgnoreCase("DROID Pro")
				|| android.os.Build.MODEL.equalsIgnoreCase("DROID RAZR HD")
				|| android.os.Build.MODEL.equalsIgnoreCase("DROID X2")
				|| android.os.Build.MODEL.equalsIgnoreCase("droid2")
				|| android.os.Build.MODEL.equalsIgnoreCase("DROIDX")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9050")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9200")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC T528w")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-F200L")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-P920")
				|| android.os.Build.MODEL.equalsIgnoreCase("MB525")
				|| android.os.Build.MODEL.equalsIgnoreCase("MB612")
				|| android.os.Build.MODEL.equalsIgnoreCase("MB855")
				|| android.os.Build.MODEL.equalsIgnoreCase("mb860")
				|| android.os.Build.MODEL.equalsIgnoreCase("ME525+")
                || android.os.Build.MODEL.equalsIgnoreCase("ME600")
                || android.os.Build.MODEL.equalsIgnoreCase("ME722")
                || android.os.Build.MODEL.equalsIgnoreCase("MI 2SC")
                || android.os.Build.MODEL.equalsIgnoreCase("milestone")
                || android.os.Build.MODEL.equalsIgnoreCase("Motorola Electrify")
                || android.os.Build.MODEL.equalsIgnoreCase("MT620")
                || android.os.Build.MODEL.equalsIgnoreCase("MT680")
                || android.os.Build.MODEL.equalsIgnoreCase("MT870")
                || android.os.Build.MODEL.equalsIgnoreCase("Q10")
                || android.os.Build.MODEL.equalsIgnoreCase("ST25i")
                || android.os.Build.MODEL.equalsIgnoreCase("X909T")
                || android.os.Build.MODEL.equalsIgnoreCase("XT1058")
                || android.os.Build.MODEL.equalsIgnoreCase("XT702")
                || android.os.Build.MODEL.equalsIgnoreCase("XT800")
                || android.os.Build.MODEL.equalsIgnoreCase("XT882")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Grand S")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U880F1")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE V988"))    {
            // The only assignment of true. After it, code for this model comes from the legacy
            // branch of the selection below.
            legacyMode = true;
        }

        // NORMAL for all models except three exact names, which select DiffNew4K. Nothing else in
        // this block reads mode.
        mode = Modem.AudioMode.NORMAL;
        if (android.os.Build.MODEL.equalsIgnoreCase("LT22i")
                || android.os.Build.MODEL.equalsIgnoreCase("MT27i")
                || android.os.Build.MODEL.equalsIgnoreCase("ST25i")) {
            // The only place DiffNew4K is chosen during initialization.
            mode = Modem.AudioMode.DiffNew4K;
        }

        // offset, gain and mode can be computed in any order: none of them reads another, and the
        // code selection below reads none of them.
        offset = computeOffset();

        // computeGain returns 1 or 6, so this replaces the field's starting 0 for every model.
        gain = computeGain();

        // code is derived from two earlier results, so it comes last. The six outcomes pair up:
        // for each dataRate, the legacy value is the non-legacy value with the low bit set (0x2
        // becomes 0x3, 0x0 becomes 0x1, 0x10 becomes 0x11). computeDataRate can only return 2000,
        // 4000 or 7350, so the final else in each half is reached only with 7350.
        if (legacyMode) {
            // Example: a model in both the legacyMode list and the 2000 list of computeDataRate
            // takes this branch and ends with code 0x3.
            if (dataRate == 2000) {
                code = 0x3;
            } else if (dataRate == 4000) {
                // 4000 with legacyMode gives 0x1.
                code = 0x1;
            } else {
                // 7350 with legacyMode gives 0x11.
                code = 0x11;
            }
        } else {
            // Example: a model absent from every list gets dataRate 7350 and legacyMode false, so
            // it passes both tests below and ends with 0x10, the same as the field default.
            if (dataRate == 2000) {
                code = 0x2;
            } else if (dataRate == 4000) {
                // 4000 without legacyMode gives 0x0, the smallest of the six values.
                code = 0x0;
            } else {
                code = 0x10;
            }
        }


    }

    // wakes a thread waiting on lock
    protected static void wakeWaiter(boolean flag) {
        // Reads the shared field once, so a change to device made during this call does not change
        // which object receives onWake.
        AudioDevice audioDevice = device;
        String arg = "notify " + flag;
        // onWake runs before the lock is taken, so it never holds lock's monitor. If device is
        // still null, this throws NullPointerException and the notify below is never reached, so
        // no waiting thread is woken.
        audioDevice.onWake();
        // Java requires the caller of notify to hold the object's monitor. Without this block, the
        // notify call would throw IllegalMonitorStateException.
        synchronized (lock) {
            // notify wakes at most one thread waiting on lock, and the JVM chooses which one. If
            // no thread is waiting yet, the signal is not stored, so a thread that starts waiting
            // after this call is not woken by it.
            lock.notify();
        }
    }

    /**
     * Returns one of three rates for the current model. The lists are nested, so a model in the
     * outer list gets 2000 even if it is also in the inner list; the inner list is consulted only
     * for models outside the outer one.
     */
    private static int computeDataRate() {
        // This 4000 never survives: the outer branch sets 2000, and the else sets 7350 before
        // possibly going back to 4000.
        int rate = 4000;
		// The outer list contains only exact, case-insensitive matches, with no contains or
		// startsWith tests, so a longer or suffixed model string never lands here.
		if (android.os.Build.MODEL.equalsIgnoreCase("35G")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6802")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6902")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6903")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6906")
				|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 5892")
				|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8017")
				|| android.os.Build.MODEL.equalsIgnoreCase("G17")
				|| android.os.Build.MODEL.equalsIgnoreCase("G620-L75")
				|| android.os.Build.MODEL.equalsIgnoreCase("GHONG W100")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I8268")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9050")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9168I")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9200")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9208")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-P3110")
				|| android.os.Build.MODEL.equalsIgnoreCase("GT-S6102")
				|| android.os.Build.MODEL.equalsIgnoreCase("H30-C00")
				|| android.os.Build.MODEL.equalsIgnoreCase("HM 1SW")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC 7088")
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC D820u")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI B199")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI C8816")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G716-L070")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8300")
				|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8950")
				|| android.os.Build.MODEL.equalsIgnoreCase("IM-A850K")
				|| android.os.Build.MODEL.equalsIgnoreCase("IM-A910K")
				|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1")
				|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch3")
				|| android.os.Build.MODEL.equalsIgnoreCase("L39h")
				|| android.os.Build.MODEL.equalsIgnoreCase("L39t")
				|| android.os.Build.MODEL.equalsIgnoreCase("L50t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A366t")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A500")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A520")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A560")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A65")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo K920")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo P70")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S860e")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S930")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-F160K")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-F200L")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-F240L")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-LS840")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-MS840")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-P990")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-P999")
				|| android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e")
				|| android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A505e")
				|| android.os.Build.MODEL.equalsIgnoreCase("MT620")
				|| android.os.Build.MODEL.equalsIgnoreCase("NX505J")
				|| android.os.Build.MODEL.equalsIgnoreCase("S36h")
				|| android.os.Build.MODEL.equalsIgnoreCase("S39h")
				|| android.os.Build.MODEL.equalsIgnoreCase("SCH-P709")
				|| android.os.Build.MODEL.equalsIgnoreCase("SCH-P729")
				|| android.os.Build.MODEL.equalsIgnoreCase("SCH-R680")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo S3")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo V2")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo X510t")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y1")
				|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y27")
				|| android.os.Build.MODEL.equalsIgnoreCase("VS840 4G")
				|| android.os.Build.MODEL.equalsIgnoreCase("VS920 4G")
				|| android.os.Build.MODEL.equalsIgnoreCase("VS930 4G")
				|| android.os.Build.MODEL.equalsIgnoreCase("X909T")
				|| android.os.Build.MODEL.equalsIgnoreCase("XT390")
				|| android.os.Build.MODEL.equalsIgnoreCase("XM50t")
				|| android.os.Build.MODEL.equalsIgnoreCase("YUSUN--W 800")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Grand S")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Q505T")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U817")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE V988")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE-T U830")
				|| android.os.Build.MODEL.equalsIgnoreCase("ZTE-T U880")) {
			// 2000 is the lowest rate; at the caller it leads to code 0x2, or 0x3 when legacyMode
			// is set.
			rate = 2000;
		} else {
			// Every model outside the outer list starts here at 7350. Models that also miss the
			// inner list keep it, which matches dataRate's field default.
			rate = 7350;
			// Mixes exact names with contains tests and a final startsWith test. startsWith needs
			// its token at the very beginning of the upper-cased model, so that token followed by
			// any suffix matches, but the same token in the middle of the string does not.
			if (android.os.Build.MODEL.equalsIgnoreCase("2013022")
					|| android.os.Build.MODEL.equalsIgnoreCase("7260A")
					|| android.os.Build.MODEL.equalsIgnoreCase("A690")
					|| android.os.Build.MODEL.equalsIgnoreCase("A720")
					|| android.os.Build.MODEL.equalsIgnoreCase("AMOI A920W")
					|| android.os.Build.MODEL.equalsIgnoreCase("AMOI N890")
					|| android.os.Build.MODEL.equalsIgnoreCase("Andi4.5P_IPS_Glitter")
					|| android.os.Build.MODEL.equalsIgnoreCase("ADR6400L")
					|| android.os.Build.MODEL.equalsIgnoreCase("AUX V950")
					|| android.os.Build.MODEL.equalsIgnoreCase("BIRD A11C")
					|| android.os.Build.MODEL.equalsIgnoreCase("C605")
					|| android.os.Build.MODEL.equalsIgnoreCase("C771")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7235")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7290")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7295C")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7296")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7298A")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8297")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8675")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 9080W")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad 9976A")
					|| android.os.Build.MODEL.equalsIgnoreCase("Coolpad8295M")
					|| android.os.Build.MODEL.equalsIgnoreCase("DOOV D360")
					|| android.os.Build.MODEL.equalsIgnoreCase("DOOV D500")
					|| android.os.Build.MODEL.equalsIgnoreCase("DOOV S1")
					|| android.os.Build.MODEL.equalsIgnoreCase("DOOV_D50")
					|| android.os.Build.MODEL.equalsIgnoreCase("F-05D")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN137")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN180")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN305")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN700W")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN705T")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN708T")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN800")
					|| android.os.Build.MODEL.equalsIgnoreCase("GN9000")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9082")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9082i")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-I9128")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-P3100")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-P3113")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-S5360")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-S7278")
					|| android.os.Build.MODEL.equalsIgnoreCase("GT-S7562i")
					|| android.os.Build.MODEL.equalsIgnoreCase("H30-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("H30-U10")
					|| android.os.Build.MODEL.equalsIgnoreCase("Hasee_H45_T2")
					|| android.os.Build.MODEL.equalsIgnoreCase("HM NOTE 1TD")
					|| android.os.Build.MODEL.equalsIgnoreCase("HS-T950")
					|| android.os.Build.MODEL.equalsIgnoreCase("HS-T959")
					|| android.os.Build.MODEL.equalsIgnoreCase("HS-U970")
					|| android.os.Build.MODEL.equalsIgnoreCase("HTC D516t")
					|| android.os.Build.MODEL.equalsIgnoreCase("HTC One X+")
					|| android.os.Build.MODEL.equalsIgnoreCase("HTC One X")
					|| android.os.Build.MODEL.equalsIgnoreCase("HTC S720t")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G610-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G610-U00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G700-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G750-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G750-T01")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G750-T20")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI MT1-U06")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI P6-C00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8951")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U01")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y325-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y511-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y516-T00")
					|| android.os.Build.MODEL.equalsIgnoreCase("HUAWEI-M835")
					|| android.os.Build.MODEL.equalsIgnoreCase("Hyundai H6")
					|| android.os.Build.MODEL.equalsIgnoreCase("IQ445")
					|| android.os.Build.MODEL.equalsIgnoreCase("Jiayu G2")
					|| android.os.Build.MODEL.equalsIgnoreCase("JY_G2F")
					|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch U81t")
					|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch U9")
					|| android.os.Build.MODEL.equalsIgnoreCase("K-Touch W619")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo K910")
					|| android.os.Build.MODEL.equalsIgnoreCase("LA2-T")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A308t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A316i")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A360")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A590")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A628t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A630t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A656")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A660")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A670t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A680")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A690")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A708t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A750")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A789")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A798T")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A800")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A820t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A830")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A850")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A850+")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A880")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A889")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000-H")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo P700")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo P700i")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo P770")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo P780")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S660")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S720")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S820")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S850t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S880")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S880i")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S890")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S898t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S898t+")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S920")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S938t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo S968t")
					|| android.os.Build.MODEL.equalsIgnoreCase("LG-D802")
					|| android.os.Build.MODEL.equalsIgnoreCase("LG-E739")
					|| android.os.Build.MODEL.equalsIgnoreCase("LG-E975")
					|| android.os.Build.MODEL.equalsIgnoreCase("LG-LS970")
					|| android.os.Build.MODEL.equalsIgnoreCase("LG-P970")
					|| android.os.Build.MODEL.equalsIgnoreCase("LT22i")
					|| android.os.Build.MODEL.equalsIgnoreCase("M1")
					|| android.os.Build.MODEL.equalsIgnoreCase("MAX X7")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI 1SC")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI 2")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI 2S")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI 2SC")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI 3")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI-One Plus")
					|| android.os.Build.MODEL.equalsIgnoreCase("MI2SC")
					|| android.os.Build.MODEL.equalsIgnoreCase("MR6012H1C2W1")
					|| android.os.Build.MODEL.equalsIgnoreCase("Mswipe")
					|| android.os.Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0")
					|| android.os.Build.MODEL.equalsIgnoreCase("MT27i")
					|| android.os.Build.MODEL.equalsIgnoreCase("MX4")
					|| android.os.Build.MODEL.equalsIgnoreCase("Nexus One")
					|| android.os.Build.MODEL.equalsIgnoreCase("Philips W8355")
					|| android.os.Build.MODEL.equalsIgnoreCase("Prof700")
					|| android.os.Build.MODEL.equalsIgnoreCase("R801")
					|| android.os.Build.MODEL.equalsIgnoreCase("R811")
					|| android.os.Build.MODEL.equalsIgnoreCase("R817")
					|| android.os.Build.MODEL.equalsIgnoreCase("R813T")
					|| android.os.Build.MODEL.equalsIgnoreCase("R821T")
					|| android.os.Build.MODEL.equalsIgnoreCase("R823T")
					|| android.os.Build.MODEL.equalsIgnoreCase("R827T")
					|| android.os.Build.MODEL.equalsIgnoreCase("R829T")
					|| android.os.Build.MODEL.equalsIgnoreCase("R831S")
					|| android.os.Build.MODEL.equalsIgnoreCase("R833T")
					|| android.os.Build.MODEL.equalsIgnoreCase("RAINBOW_T")
					|| android.os.Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717")
					|| android.os.Build.MODEL.equalsIgnoreCase("SCH-I200")
					|| android.os.Build.MODEL.equalsIgnoreCase("SGH-T769")
					|| android.os.Build.MODEL.equalsIgnoreCase("SM-N900K")
					|| android.os.Build.MODEL.equalsIgnoreCase("ST25i")
					|| android.os.Build.MODEL.equalsIgnoreCase("T8620")
					|| android.os.Build.MODEL.equalsIgnoreCase("T8951")
					|| android.os.Build.MODEL.equalsIgnoreCase("T9")
					|| android.os.Build.MODEL.equalsIgnoreCase("TCL J720")
					|| android.os.Build.MODEL.equalsIgnoreCase("TCL S700")
					|| android.os.Build.MODEL.equalsIgnoreCase("TCL S720T")
					|| android.os.Build.MODEL.equalsIgnoreCase("TCL S950")
					|| android.os.Build.MODEL.equalsIgnoreCase("TCL S960")
					|| android.os.Build.MODEL.equalsIgnoreCase("TD009")
					|| android.os.Build.MODEL.equalsIgnoreCase("TOOKY T1982")
					|| android.os.Build.MODEL.equalsIgnoreCase("TOOKY T85")
					|| android.os.Build.MODEL.equalsIgnoreCase("U701")
					|| android.os.Build.MODEL.equalsIgnoreCase("U701T")
					|| android.os.Build.MODEL.equalsIgnoreCase("U705T")
					|| android.os.Build.MODEL.equalsIgnoreCase("U8836D")
					|| android.os.Build.MODEL.equalsIgnoreCase("UMI_X1")
					|| android.os.Build.MODEL.equalsIgnoreCase("V185")
					|| android.os.Build.MODEL.equalsIgnoreCase("V62A")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo E3")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo S11t")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo S7")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo S7i(t)")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo S7t")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo S9")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo X1")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo X5L")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y13")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y15T")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y17T")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y20T")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y22")
					|| android.os.Build.MODEL.equalsIgnoreCase("vivo Y3t")
					|| android.os.Build.MODEL.equalsIgnoreCase("W960")
					|| android.os.Build.MODEL.equalsIgnoreCase("W970")
					|| android.os.Build.MODEL.equalsIgnoreCase("XL39h")
					|| android.os.Build.MODEL.equalsIgnoreCase("XT702")
					|| android.os.Build.MODEL.equalsIgnoreCase("XT800")
					|| android.os.Build.MODEL.equalsIgnoreCase("Y3t")
					|| android.os.Build.MODEL.equalsIgnoreCase("Y511-U00")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE G717C")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE M901C")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE N5S")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE N881F")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Q201T")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Q501T")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Q501U")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Q503U")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE Q705U")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U795")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U807")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U818")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U879")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U880F1")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U960E")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U960s3")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE U968")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE V967S")
					|| android.os.Build.MODEL.equalsIgnoreCase("ZTE-U969")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9300")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9305")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7500")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7510")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-03E")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-06D")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I535")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I905")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I939")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-J021")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R530")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCL21")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I747")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N035")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N064")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-T999")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E210")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L710")
					|| android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith("SM-G900")) {
				// Back to 4000 for the inner list. Overall the rate is 2000 for the outer list,
				// 4000 for this list and 7350 for all other models.
				rate = 4000;
			}
		}
		// Always one of 2000, 4000 or 7350; the caller's code selection relies on that, treating
		// anything other than 2000 or 4000 as the third case.
		return rate;
	}

	/**
	 * Has one tier only: listed models get 34 and all others keep 0. All tests are exact and
	 * case-insensitive, so entries that differ only in letter case match the same models.
	 */
	private static int computeOffset() {
        int offset = 0; // default offset for devices not listed below

        if (android.os.Build.MODEL.equalsIgnoreCase("C6802")
                || android.os.Build.MODEL.equalsIgnoreCase("C6902")
                || android.os.Build.MODEL.equalsIgnoreCase("C6903")
                || android.os.Build.MODEL.equalsIgnoreCase("C6906")
                || android.os.Build.MODEL.equalsIgnoreCase("GHONG W100")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I8268")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I9050")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I9168I")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-S6102")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI T8300")
                || android.os.Build.MODEL.equalsIgnoreCase("L39H")
                || android.os.Build.MODEL.equalsIgnoreCase("L39t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A366t")
                || android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e")
                || android.os.Build.MODEL.equalsIgnoreCase("MT620")
                || android.os.Build.MODEL.equalsIgnoreCase("SCH-R680")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo X510t")
                || android.os.Build.MODEL.equalsIgnoreCase("VS930 4G")
                || android.os.Build.MODEL.equalsIgnoreCase("XT390")) {
            // 34 is the only value other than 0 that this helper can return.
            offset = 34;
        }

        // Returned to the static initializer, which stores it in the offset field unchanged.
        return offset;
    }

    /**
     * Returns 6 for listed models and 1 for all others, so the result is never the field's
     * starting 0.
     */
    private static int computeGain() {
        // Default for models not in the list below.
        int gain = 1;

        // Most tests are exact matches. Near the end come contains tests, which accept their token
        // anywhere in the upper-cased model, and two startsWith tests, which need the token at the
        // start; so a model string with extra leading characters misses those last two tokens.
        if (android.os.Build.MODEL.equalsIgnoreCase("35G")
                || android.os.Build.MODEL.equalsIgnoreCase("ADR6410LVW")
                || android.os.Build.MODEL.equalsIgnoreCase("AMOI N890")
                || android.os.Build.MODEL.equalsIgnoreCase("AUX V950")
                || android.os.Build.MODEL.equalsIgnoreCase("C6802")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 5892")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7295C")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7296")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 7298A")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8297")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 8675")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad 9976A")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad8295M")
                || android.os.Build.MODEL.equalsIgnoreCase("Coolpad8720Q")
                || android.os.Build.MODEL.equalsIgnoreCase("DOOV D500")
                || android.os.Build.MODEL.equalsIgnoreCase("DOOV S1")
                || android.os.Build.MODEL.equalsIgnoreCase("DROID X2")
                || android.os.Build.MODEL.equalsIgnoreCase("G17")
                || android.os.Build.MODEL.equalsIgnoreCase("GHONG W100")
                || android.os.Build.MODEL.equalsIgnoreCase("GN137")
                || android.os.Build.MODEL.equalsIgnoreCase("GN705T")
                || android.os.Build.MODEL.equalsIgnoreCase("GN9000")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I9050")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I9200")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-I9220")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-N7005")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-P5210")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-P5220")
                || android.os.Build.MODEL.equalsIgnoreCase("GT-S7278")
                || android.os.Build.MODEL.equalsIgnoreCase("H30-C00")
                || android.os.Build.MODEL.equalsIgnoreCase("H30-T00")
                || android.os.Build.MODEL.equalsIgnoreCase("H30-U10")
                || android.os.Build.MODEL.equalsIgnoreCase("Hasee_H45_T2")
                || android.os.Build.MODEL.equalsIgnoreCase("HM 1SW")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D516t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D610t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D816t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC D816w")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC M8t")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC One")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC One X+")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC One_M8")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC X920e")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC6435LVW")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI C8816")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G610-T00")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G610-U00")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G716-L070")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G750-T20")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI P6-C00")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI U8661")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI U9200")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U01")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y325-T00")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y511-T00")
                || android.os.Build.MODEL.equalsIgnoreCase("HUAWEI Y516-T00")
                || android.os.Build.MODEL.equalsIgnoreCase("HS-T959")
                || android.os.Build.MODEL.equalsIgnoreCase("HS-U970")
                || android.os.Build.MODEL.equalsIgnoreCase("HS-X8T")
                || android.os.Build.MODEL.equalsIgnoreCase("JY_G2F")
                || android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1")
                || android.os.Build.MODEL.equalsIgnoreCase("K-Touch Tou ch3")
                || android.os.Build.MODEL.equalsIgnoreCase("K-Touch W619")
                || android.os.Build.MODEL.equalsIgnoreCase("K-Touch W95")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo K910")
                || android.os.Build.MODEL.equalsIgnoreCase("KR-CONOR E188")
                || android.os.Build.MODEL.equalsIgnoreCase("L39h")
                || android.os.Build.MODEL.equalsIgnoreCase("L39t")
                || android.os.Build.MODEL.equalsIgnoreCase("L50t")
                || android.os.Build.MODEL.equalsIgnoreCase("LA2-T")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A278t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A308t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A316i")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A366t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A500")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A560")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A628t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A65")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A670t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A708t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A765e")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A788t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A820t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A828t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A830")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A850+")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A880")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A889")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo B6000-H")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo K920")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo P70")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo P700")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S660")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S820")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S860e")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S898t+")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S930")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S938t")
                || android.os.Build.MODEL.equalsIgnoreCase("Lenovo S968t")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-D802")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-E970")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-F160K")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-F200L")
                || android.os.Build.MODEL.equalsIgnoreCase("LG-P990")
                || android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e")
                || android.os.Build.MODEL.equalsIgnoreCase("LNV-Lenovo A780e")
                || android.os.Build.MODEL.equalsIgnoreCase("LT26i")
                || android.os.Build.MODEL.equalsIgnoreCase("LT28at")
                || android.os.Build.MODEL.equalsIgnoreCase("LT30at")
                || android.os.Build.MODEL.equalsIgnoreCase("M1")
                || android.os.Build.MODEL.equalsIgnoreCase("MB855")
                || android.os.Build.MODEL.equalsIgnoreCase("MediaPad 10 LINK")
                || android.os.Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0")
                || android.os.Build.MODEL.equalsIgnoreCase("MI 1SC")
                || android.os.Build.MODEL.equalsIgnoreCase("MI 2S")
                || android.os.Build.MODEL.equalsIgnoreCase("MI 2SC")
                || android.os.Build.MODEL.equalsIgnoreCase("MI 4LTE")
                || android.os.Build.MODEL.equalsIgnoreCase("MI 4W")
                || android.os.Build.MODEL.equalsIgnoreCase("MT27i")
                || android.os.Build.MODEL.equalsIgnoreCase("MT620")
                || android.os.Build.MODEL.equalsIgnoreCase("NX505J")
                || android.os.Build.MODEL.equalsIgnoreCase("R827T")
                || android.os.Build.MODEL.equalsIgnoreCase("R831S")
                || android.os.Build.MODEL.equalsIgnoreCase("R833T")
                || android.os.Build.MODEL.equalsIgnoreCase("S36h")
                || android.os.Build.MODEL.equalsIgnoreCase("S39h")
                || android.os.Build.MODEL.equalsIgnoreCase("SCH-I415")
                || android.os.Build.MODEL.equalsIgnoreCase("SCH-I739")
                || android.os.Build.MODEL.equalsIgnoreCase("SCH-I869")
                || android.os.Build.MODEL.equalsIgnoreCase("SCH-P729")
                || android.os.Build.MODEL.equalsIgnoreCase("SM-N900")
                || android.os.Build.MODEL.equalsIgnoreCase("T8620")
                || android.os.Build.MODEL.equalsIgnoreCase("TCL J720")
                || android.os.Build.MODEL.equalsIgnoreCase("TCL S700")
                || android.os.Build.MODEL.equalsIgnoreCase("TCL S720T")
                || android.os.Build.MODEL.equalsIgnoreCase("TCL S950")
                || android.os.Build.MODEL.equalsIgnoreCase("TCL S960")
                || android.os.Build.MODEL.equalsIgnoreCase("U701")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo E3")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo S7")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo S9")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo V2")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo X1")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo X5L")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo Y13")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo Y15T")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo Y20T")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo Y22")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo Y27")
                || android.os.Build.MODEL.equalsIgnoreCase("VS840 4G")
                || android.os.Build.MODEL.equalsIgnoreCase("VS920 4G")
                || android.os.Build.MODEL.equalsIgnoreCase("VS930 4G")
                || android.os.Build.MODEL.equalsIgnoreCase("X909T")
                || android.os.Build.MODEL.equalsIgnoreCase("XL39h")
                || android.os.Build.MODEL.equalsIgnoreCase("XM50t")
                || android.os.Build.MODEL.equalsIgnoreCase("XT882")
                || android.os.Build.MODEL.equalsIgnoreCase("Y3t")
                || android.os.Build.MODEL.equalsIgnoreCase("Y511-U00")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE G717C")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Grand S")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE N880G")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE N881F")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE N980")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q201T")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q501T")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q501U")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q503U")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE Q505T")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U795")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U818")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U879")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U960s2")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U968")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE U988S")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE V967S")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE-U969")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9308")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5100")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9000")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9002")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9005")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9006")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9008")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9009")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith("SM-G900")
                || android.os.Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith("SM-G906")) {
            // The only value other than 1 this helper returns, for any model that passes one of
            // the tests above.
            gain = 6;
        }

        // The caller stores this in gain directly, with no scaling.
        return gain;
    }


}
