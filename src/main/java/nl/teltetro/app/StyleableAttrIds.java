/*
 * Declares 151 public static final int arrays and no methods, so there is no shared mutable state
 * to manage and no call order to follow. Each field is built once when the class is initialised
 * and is only read after that. Every non-empty array lists its values in strictly ascending order,
 * so no array repeats a value. Values fall into two bands, one near 16.8 million and one above
 * 2.13 billion, and any lower-band entries come first. The final modifier fixes only each field's
 * reference: elements can still be assigned, and such a write is seen by every reader of that
 * field.
 */
package nl.teltetro.app;

/**
 * Holds int arrays of attribute ids.
 */
public final class StyleableAttrIds {
    /**
     * Holds 29 upper-band values, from 2130968638 to 2130969559. Five of the six values in
     * attrSet005 appear here too; only 2130968817 is absent. The run 2130968855 to 2130968860 also
     * appears in attrSet141, as do 2130969189, 2130969341, 2130969456 and 2130969547.
     */
    public static final int[] attrSet001 = new int[]{
        2130968638,
        2130968645,
        2130968646,
        2130968855,
        2130968856,
        2130968857,
        2130968858,
        2130968859,
        2130968860,
        2130968899,
        2130968916,
        2130968917,
        2130968941,
        2130969037,
        2130969043,
        2130969051,
        2130969052,
        2130969055,
        2130969067,
        2130969081,
        2130969189,
        2130969277,
        2130969341,
        2130969349,
        2130969350,
        2130969456,
        2130969459,
        2130969547,
        2130969559
    };
    /**
     * The single value 16842931 is also the first entry of attrSet042 and attrSet072, so it sits
     * at index 0 in all three arrays.
     */
    public static final int[] attrSet002 = new int[]{
        16842931
    };
    /**
     * The single value 16843071 also appears in attrSet025, attrSet037, attrSet038, attrSet040,
     * attrSet089 and attrSet142.
     */
    public static final int[] attrSet003 = new int[]{
        16843071
    };
    /**
     * Has length zero: a loop over it runs no times, and reading index 0 throws
     * ArrayIndexOutOfBoundsException. attrSet064, attrSet065 and attrSet066 are also empty, but
     * each new int[]{} is a separate object, so comparing any two of them with == yields false
     * while Arrays.equals yields true.
     */
    public static final int[] attrSet004 = new int[]{
    };
    /**
     * Six values; every one except 2130968817 is also in attrSet001, and the first two, 2130968638
     * and 2130968645, lead both arrays in the same order.
     */
    public static final int[] attrSet005 = new int[]{
        2130968638,
        2130968645,
        2130968817,
        2130969037,
        2130969459,
        2130969559
    };
    public static final int[] attrSet006 = new int[]{
        2130968962,
        2130969068
    };
    /**
     * Eight values: 16842994 at index 0, then seven upper-band ones. 16842994 also appears in
     * attrSet135 and attrSet151, each time in second position, so its index differs between the
     * arrays.
     */
    public static final int[] attrSet007 = new int[]{
        16842994,
        2130968695,
        2130968696,
        2130969178,
        2130969179,
        2130969274,
        2130969406,
        2130969412
    };
    /**
     * Six lower-band values, element for element the same as attrSet130. The two fields hold
     * separate arrays, so an edit to one list leaves the other unchanged.
     */
    public static final int[] attrSet008 = new int[]{
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * 16842960 followed by 16843161; the latter is also the first entry of attrSet010 and the only
     * entry of attrSet131.
     */
    public static final int[] attrSet009 = new int[]{
        16842960,
        16843161
    };
    /**
     * Four values: 16843161, then the consecutive run 16843849 to 16843851.
     */
    public static final int[] attrSet010 = new int[]{
        16843161,
        16843849,
        16843850,
        16843851
    };
    /**
     * Eight values, three lower-band then five upper-band. 2130968941 at index 3 is also present
     * in attrSet001, attrSet021, attrSet022, attrSet048, attrSet050, attrSet079, attrSet100 and
     * attrSet127.
     */
    public static final int[] attrSet011 = new int[]{
        16842964,
        16843919,
        16844096,
        2130968941,
        2130968963,
        2130969169,
        2130969170,
        2130969450
    };
    /**
     * Four values: 2130969444, 2130969445, 2130969447 and 2130969448. The value between them,
     * 2130969446, is skipped here but appears in attrSet083, so the run is not contiguous.
     */
    public static final int[] attrSet012 = new int[]{
        2130969444,
        2130969445,
        2130969447,
        2130969448
    };
    /**
     * Two consecutive values, 2130969167 and 2130969168.
     */
    public static final int[] attrSet013 = new int[]{
        2130969167,
        2130969168
    };
    /**
     * 16843033, then three upper-band values.
     */
    public static final int[] attrSet014 = new int[]{
        16843033,
        2130969435,
        2130969545,
        2130969546
    };
    /**
     * 16843074, which is also at index 2 of attrSet133, then the consecutive run 2130969541 to
     * 2130969543.
     */
    public static final int[] attrSet015 = new int[]{
        16843074,
        2130969541,
        2130969542,
        2130969543
    };
    /**
     * Seven lower-band values only: 16842804, the run 16843117 to 16843120, and the pair 16843666,
     * 16843667. 16842804 also opens attrSet017, attrSet029, attrSet088, attrSet140 and attrSet142.
     */
    public static final int[] attrSet016 = new int[]{
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    /**
     * 21 values: 16842804, then upper-band ones with the runs 2130968631 to 2130968635, 2130968925
     * to 2130968928 and 2130968930 to 2130968933. 2130968929, skipped between the last two runs,
     * belongs to attrSet047. The final four, 2130969018, 2130969026, 2130969499 and 2130969527,
     * are also the final four of attrSet137.
     */
    public static final int[] attrSet017 = new int[]{
        16842804,
        2130968631,
        2130968632,
        2130968633,
        2130968634,
        2130968635,
        2130968925,
        2130968926,
        2130968927,
        2130968928,
        2130968930,
        2130968931,
        2130968932,
        2130968933,
        2130968988,
        2130969018,
        2130969026,
        2130969103,
        2130969172,
        2130969499,
        2130969527
    };
    /**
     * At 125 entries this is the longest array declared: two lower-band values, then 123
     * upper-band ones. It has the runs 2130968576 to 2130968588 (13 values) and 2130968590 to
     * 2130968606 (17 values). Of the gaps, 2130968589, 2130968607 and 2130968609 sit in
     * attrSet091, and 2130968608 sits in attrSet127. It ends with the ten-value run 2130969604 to
     * 2130969613. Inserting a value anywhere shifts every later index by one.
     */
    public static final int[] attrSet018 = new int[]{
        16842839,
        16842926,
        2130968576,
        2130968577,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968590,
        2130968591,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968610,
        2130968613,
        2130968614,
        2130968615,
        2130968616,
        2130968630,
        2130968670,
        2130968688,
        2130968689,
        2130968690,
        2130968691,
        2130968692,
        2130968698,
        2130968699,
        2130968756,
        2130968763,
        2130968823,
        2130968824,
        2130968825,
        2130968826,
        2130968827,
        2130968828,
        2130968829,
        2130968836,
        2130968837,
        2130968844,
        2130968868,
        2130968913,
        2130968914,
        2130968915,
        2130968918,
        2130968920,
        2130968935,
        2130968936,
        2130968938,
        2130968939,
        2130968940,
        2130969051,
        2130969066,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969297,
        2130969298,
        2130969299,
        2130969340,
        2130969342,
        2130969355,
        2130969357,
        2130969358,
        2130969359,
        2130969388,
        2130969389,
        2130969390,
        2130969391,
        2130969432,
        2130969433,
        2130969467,
        2130969510,
        2130969512,
        2130969513,
        2130969514,
        2130969516,
        2130969517,
        2130969518,
        2130969519,
        2130969522,
        2130969523,
        2130969561,
        2130969562,
        2130969563,
        2130969564,
        2130969595,
        2130969604,
        2130969605,
        2130969606,
        2130969607,
        2130969608,
        2130969609,
        2130969610,
        2130969611,
        2130969612,
        2130969613
    };
    /**
     * The single value 2130969366 also appears in attrSet105 but not in attrSet104, even though
     * attrSet104 otherwise lies wholly inside attrSet105.
     */
    public static final int[] attrSet019 = new int[]{
        2130969366
    };
    /**
     * Seven upper-band values, from 2130968639 to 2130969594.
     */
    public static final int[] attrSet020 = new int[]{
        2130968639,
        2130968650,
        2130968652,
        2130969053,
        2130969231,
        2130969280,
        2130969594
    };
    /**
     * 11 values. The first two, 2130968647 and 2130968941, also open attrSet022. The last three,
     * 2130969291, 2130969293 and 2130969294, are exactly the contents of attrSet061.
     */
    public static final int[] attrSet021 = new int[]{
        2130968647,
        2130968941,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130969044,
        2130969291,
        2130969293,
        2130969294
    };
    /**
     * 12 values. 2130969073, 2130969078, 2130969079, 2130969096 and 2130969254 also occur in
     * attrSet100, while 2130969076, 2130969082, 2130969094, 2130969095 and 2130969102 do not.
     */
    public static final int[] attrSet022 = new int[]{
        2130968647,
        2130968941,
        2130969073,
        2130969076,
        2130969078,
        2130969079,
        2130969082,
        2130969094,
        2130969095,
        2130969096,
        2130969102,
        2130969254
    };
    /**
     * 13 values: 16843840, 2130968647, the run 2130968660 to 2130968664, then 2130968666 to
     * 2130968668. The skipped 2130968665 is the only entry of attrSet120. The array closes with
     * 2130969393 and 2130969396, the pair that makes up all of attrSet086.
     */
    public static final int[] attrSet023 = new int[]{
        16843840,
        2130968647,
        2130968660,
        2130968661,
        2130968662,
        2130968663,
        2130968664,
        2130968666,
        2130968667,
        2130968668,
        2130969032,
        2130969393,
        2130969396
    };
    public static final int[] attrSet024 = new int[]{
        2130968617
    };
    /**
     * 13 values: 16843071 and 16843072, then 2130968702 to 2130968704 and 2130968706 to
     * 2130968708, with the skipped 2130968705 found in attrSet083. A closing run goes from
     * 2130968861 to 2130968865.
     */
    public static final int[] attrSet025 = new int[]{
        16843071,
        16843072,
        2130968702,
        2130968703,
        2130968704,
        2130968706,
        2130968707,
        2130968708,
        2130968861,
        2130968862,
        2130968863,
        2130968864,
        2130968865
    };
    /**
     * 27 upper-band values within 2130968710 to 2130968752. Eleven of them also occur in
     * attrSet028: 2130968720, 2130968723, 2130968724, 2130968730, 2130968738, 2130968739,
     * 2130968740, 2130968742, 2130968750, 2130968751 and 2130968752. Values in that span that are
     * absent here, such as 2130968718 and 2130968727, turn up in attrSet027 and attrSet045.
     */
    public static final int[] attrSet026 = new int[]{
        2130968710,
        2130968711,
        2130968712,
        2130968713,
        2130968714,
        2130968715,
        2130968716,
        2130968720,
        2130968723,
        2130968724,
        2130968725,
        2130968726,
        2130968730,
        2130968735,
        2130968738,
        2130968739,
        2130968740,
        2130968742,
        2130968743,
        2130968744,
        2130968745,
        2130968746,
        2130968747,
        2130968748,
        2130968750,
        2130968751,
        2130968752
    };
    /**
     * Six upper-band values. 2130968754 is shared with the end of attrSet028, and the other five
     * lie in gaps of both attrSet026 and attrSet028.
     */
    public static final int[] attrSet027 = new int[]{
        2130968718,
        2130968719,
        2130968721,
        2130968722,
        2130968729,
        2130968754
    };
    /**
     * 20 upper-band values, from 2130968717 to 2130968754, overlapping attrSet026 in eleven places
     * and attrSet027 in one.
     */
    public static final int[] attrSet028 = new int[]{
        2130968717,
        2130968720,
        2130968723,
        2130968724,
        2130968730,
        2130968732,
        2130968733,
        2130968734,
        2130968736,
        2130968738,
        2130968739,
        2130968740,
        2130968741,
        2130968742,
        2130968749,
        2130968750,
        2130968751,
        2130968752,
        2130968753,
        2130968754
    };
    /**
     * 41 values: six lower-band, then 35 upper-band ones, which include the runs 2130968768 to
     * 2130968774 and 2130968810 to 2130968816 and the adjacent pair 2130969393, 2130969396.
     */
    public static final int[] attrSet029 = new int[]{
        16842804,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968759,
        2130968760,
        2130968761,
        2130968762,
        2130968764,
        2130968765,
        2130968766,
        2130968768,
        2130968769,
        2130968770,
        2130968771,
        2130968772,
        2130968773,
        2130968774,
        2130968779,
        2130968780,
        2130968781,
        2130968783,
        2130968810,
        2130968811,
        2130968812,
        2130968813,
        2130968814,
        2130968815,
        2130968816,
        2130968952,
        2130969042,
        2130969056,
        2130969060,
        2130969372,
        2130969393,
        2130969396,
        2130969402,
        2130969524,
        2130969528
    };
    /**
     * Seven upper-band values; 2130969392 and 2130969414 also appear in attrSet080.
     */
    public static final int[] attrSet030 = new int[]{
        2130968758,
        2130968775,
        2130968776,
        2130968777,
        2130969392,
        2130969413,
        2130969414
    };
    /**
     * Four consecutive values, 2130968805 to 2130968808.
     */
    public static final int[] attrSet031 = new int[]{
        2130968805,
        2130968806,
        2130968807,
        2130968808
    };
    /**
     * 2130969348 and 2130969351; the two values between them, 2130969349 and 2130969350, belong to
     * attrSet001 instead.
     */
    public static final int[] attrSet032 = new int[]{
        2130969348,
        2130969351
    };
    /**
     * 17 upper-band values, including the seven-value run 2130968964 to 2130968970.
     */
    public static final int[] attrSet033 = new int[]{
        2130968820,
        2130968821,
        2130968866,
        2130968964,
        2130968965,
        2130968966,
        2130968967,
        2130968968,
        2130968969,
        2130968970,
        2130969234,
        2130969377,
        2130969379,
        2130969451,
        2130969547,
        2130969549,
        2130969560
    };
    /**
     * Two consecutive values, 2130969111 and 2130969112.
     */
    public static final int[] attrSet034 = new int[]{
        2130969111,
        2130969112
    };
    /**
     * 16843173, which also opens attrSet059, then 16843551 and one upper-band value.
     */
    public static final int[] attrSet035 = new int[]{
        16843173,
        16843551,
        2130968618
    };
    /**
     * 16843015, then 2130968693, 2130968700 and 2130968701. 2130968700 is also the first entry of
     * attrSet084 and attrSet085.
     */
    public static final int[] attrSet036 = new int[]{
        16843015,
        2130968693,
        2130968700,
        2130968701
    };
    /**
     * 110 values: 27 lower-band, then 83 upper-band. attrSet040 differs from it only by adding
     * 16843189, 16843190 and 2130968912 and dropping the final 2130969596. As a result, entries
     * after 16843072 sit two places later in attrSet040, and entries after 2130968850 sit three
     * places later. The run 2130969113 to 2130969163 skips only 2130969155, which is in
     * attrSet042.
     */
    public static final int[] attrSet037 = new int[]{
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968621,
        2130968655,
        2130968656,
        2130968657,
        2130968755,
        2130968849,
        2130968850,
        2130968924,
        2130968998,
        2130968999,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969004,
        2130969005,
        2130969006,
        2130969007,
        2130969008,
        2130969009,
        2130969010,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969016,
        2130969113,
        2130969114,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969268,
        2130969269,
        2130969305,
        2130969330,
        2130969579,
        2130969581,
        2130969596
    };
    /**
     * 91 values: 14 lower-band, then 77 upper-band. It shares with attrSet037 and attrSet040 the
     * run 2130969113 to 2130969163 without 2130969155. It adds 2130968846, 2130969105 and the last
     * value 2130969166, and it lacks their 2130968621, 2130968924, 2130969268, 2130969269,
     * 2130969305, 2130969330, 2130969579 and 2130969581.
     */
    public static final int[] attrSet038 = new int[]{
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130968655,
        2130968656,
        2130968657,
        2130968755,
        2130968846,
        2130968849,
        2130968850,
        2130968998,
        2130968999,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969004,
        2130969005,
        2130969006,
        2130969007,
        2130969008,
        2130969009,
        2130969010,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969016,
        2130969105,
        2130969113,
        2130969114,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969166
    };
    public static final int[] attrSet039 = new int[]{
        2130968853,
        2130969334
    };
    /**
     * 112 values, 29 lower-band and 83 upper-band. It ends at 2130969581, where attrSet037 goes on
     * to 2130969596; the index shifts between the two are traced at attrSet037.
     */
    public static final int[] attrSet040 = new int[]{
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968621,
        2130968655,
        2130968656,
        2130968657,
        2130968755,
        2130968849,
        2130968850,
        2130968912,
        2130968924,
        2130968998,
        2130968999,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969004,
        2130969005,
        2130969006,
        2130969007,
        2130969008,
        2130969009,
        2130969010,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969016,
        2130969113,
        2130969114,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969268,
        2130969269,
        2130969305,
        2130969330,
        2130969579,
        2130969581
    };
    public static final int[] attrSet041 = new int[]{
        2130969099,
        2130969449
    };
    /**
     * Seven values: 16842931, the run 2130969108 to 2130969110, then 2130969155, 2130969164 and
     * 2130969165. Each of the last three lies in a gap of, or just past the end of, the long run
     * in attrSet037.
     */
    public static final int[] attrSet042 = new int[]{
        16842931,
        2130969108,
        2130969109,
        2130969110,
        2130969155,
        2130969164,
        2130969165
    };
    /**
     * 19 consecutive values, 2130968784 to 2130968802, with none skipped.
     */
    public static final int[] attrSet043 = new int[]{
        2130968784,
        2130968785,
        2130968786,
        2130968787,
        2130968788,
        2130968789,
        2130968790,
        2130968791,
        2130968792,
        2130968793,
        2130968794,
        2130968795,
        2130968796,
        2130968797,
        2130968798,
        2130968799,
        2130968800,
        2130968801,
        2130968802
    };
    /**
     * Nine values: 2130968629, the run 2130968893 to 2130968898, then 2130968900 and 2130968901.
     * The skipped 2130968899 is in attrSet001.
     */
    public static final int[] attrSet044 = new int[]{
        2130968629,
        2130968893,
        2130968894,
        2130968895,
        2130968896,
        2130968897,
        2130968898,
        2130968900,
        2130968901
    };
    /**
     * Three upper-band values, 2130968727, 2130968731 and 2130968737, each falling in a gap of
     * both attrSet026 and attrSet028.
     */
    public static final int[] attrSet045 = new int[]{
        2130968727,
        2130968731,
        2130968737
    };
    /**
     * 13 upper-band values, every one of which is also in attrSet104, which in turn lies wholly
     * inside attrSet105. The three arrays list shared values in the same relative order but at
     * differing indices.
     */
    public static final int[] attrSet046 = new int[]{
        2130968611,
        2130968612,
        2130968654,
        2130968687,
        2130969335,
        2130969336,
        2130969381,
        2130969382,
        2130969383,
        2130969384,
        2130969385,
        2130969570,
        2130969587
    };
    /**
     * Eight upper-band values, from 2130968626 to 2130969531, including 2130968929, which
     * attrSet017 skips.
     */
    public static final int[] attrSet047 = new int[]{
        2130968626,
        2130968627,
        2130968653,
        2130968822,
        2130968929,
        2130969031,
        2130969431,
        2130969531
    };
    /**
     * Five upper-band values, starting with 2130968941, a value shared by many arrays here.
     */
    public static final int[] attrSet048 = new int[]{
        2130968941,
        2130968971,
        2130969042,
        2130969402,
        2130969410
    };
    /**
     * 2130968658 and 2130968659; the first is also the only entry of attrSet051.
     */
    public static final int[] attrSet049 = new int[]{
        2130968658,
        2130968659
    };
    /**
     * 17 values: 16842766, then 16 upper-band ones. It shares 2130968647, 2130968649 and
     * 2130968941 with both attrSet079 and attrSet127.
     */
    public static final int[] attrSet050 = new int[]{
        16842766,
        2130968647,
        2130968649,
        2130968669,
        2130968941,
        2130968952,
        2130968980,
        2130968981,
        2130969042,
        2130969054,
        2130969233,
        2130969347,
        2130969372,
        2130969393,
        2130969396,
        2130969402,
        2130969588
    };
    public static final int[] attrSet051 = new int[]{
        2130968658
    };
    /**
     * 11 values: 16842927, the eight-value run 2130968989 to 2130968996, then 2130969090 and
     * 2130969173.
     */
    public static final int[] attrSet052 = new int[]{
        16842927,
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130968993,
        2130968994,
        2130968995,
        2130968996,
        2130969090,
        2130969173
    };
    /**
     * Six consecutive values, 2130969019 to 2130969024. attrSet054 holds 2130969017 and 2130969025
     * to 2130969027, the values just around this run.
     */
    public static final int[] attrSet053 = new int[]{
        2130969019,
        2130969020,
        2130969021,
        2130969022,
        2130969023,
        2130969024
    };
    /**
     * Ten values: five lower-band, from 16844082 to 16844144, then 2130969017, 2130969025,
     * 2130969026, 2130969027 and 2130969586.
     */
    public static final int[] attrSet054 = new int[]{
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969017,
        2130969025,
        2130969026,
        2130969027,
        2130969586
    };
    public static final int[] attrSet055 = new int[]{
        16843017,
        16843264,
        2130969028
    };
    /**
     * 16842755, 16842960 and 16842961. attrSet057 is this list without its middle entry, so
     * 16842961 sits at index 2 here and at index 1 there.
     */
    public static final int[] attrSet056 = new int[]{
        16842755,
        16842960,
        16842961
    };
    public static final int[] attrSet057 = new int[]{
        16842755,
        16842961
    };
    /**
     * 12 lower-band values only, ending at 16844051; the next value up, 16844052, is found in
     * attrSet059.
     */
    public static final int[] attrSet058 = new int[]{
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    /**
     * 16843173, shared with attrSet035, and 16844052.
     */
    public static final int[] attrSet059 = new int[]{
        16843173,
        16844052
    };
    /**
     * Nine upper-band values, including the run 2130969373 to 2130969375.
     */
    public static final int[] attrSet060 = new int[]{
        2130968620,
        2130968686,
        2130968867,
        2130968890,
        2130969289,
        2130969373,
        2130969374,
        2130969375,
        2130969598
    };
    /**
     * Three values, identical to the final three of attrSet021 but held in a separate array.
     */
    public static final int[] attrSet061 = new int[]{
        2130969291,
        2130969293,
        2130969294
    };
    /**
     * 18 values: the ten-value run 16843551 to 16843560, then 16843770 and 16843840, then six
     * upper-band values that also appear in attrSet063 before its four-value tail.
     */
    public static final int[] attrSet062 = new int[]{
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968892,
        2130969030,
        2130969268,
        2130969270,
        2130969579,
        2130969581
    };
    /**
     * 20 values. Compared with attrSet062, it drops 16843552 and 16843553 and adds 2130969600 to
     * 2130969603. attrSet068 matches it in the first 16 entries and differs only in the last four.
     */
    public static final int[] attrSet063 = new int[]{
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968892,
        2130969030,
        2130969268,
        2130969270,
        2130969579,
        2130969581,
        2130969600,
        2130969601,
        2130969602,
        2130969603
    };
    /**
     * Zero length, like attrSet004, attrSet065 and attrSet066, though each is a distinct object.
     */
    public static final int[] attrSet064 = new int[]{
    };
    public static final int[] attrSet065 = new int[]{
    };
    public static final int[] attrSet066 = new int[]{
    };
    /**
     * 12 upper-band values, including the run 2130969307 to 2130969310.
     */
    public static final int[] attrSet067 = new int[]{
        2130968892,
        2130968924,
        2130969030,
        2130969098,
        2130969270,
        2130969305,
        2130969307,
        2130969308,
        2130969309,
        2130969310,
        2130969415,
        2130969579
    };
    /**
     * 20 values: the same first 16 entries as attrSet063, then 2130969599 to 2130969602. So
     * 2130969600 sits at index 17 here but at index 16 in attrSet063, and 2130969603 is absent.
     */
    public static final int[] attrSet068 = new int[]{
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968892,
        2130969030,
        2130969268,
        2130969270,
        2130969579,
        2130969581,
        2130969599,
        2130969600,
        2130969601,
        2130969602
    };
    /**
     * Ten upper-band values. Between 2130969282, 2130969284 and 2130969285 it skips 2130969283,
     * and the next value up, 2130969286, is also absent; those two values form attrSet096.
     */
    public static final int[] attrSet069 = new int[]{
        2130969030,
        2130969270,
        2130969271,
        2130969272,
        2130969282,
        2130969284,
        2130969285,
        2130969583,
        2130969584,
        2130969585
    };
    /**
     * 68 values: nine lower-band, then 59 upper-band. Its run from 2130969113 to 2130969163 skips
     * both 2130969144 and 2130969155, while attrSet037, attrSet038 and attrSet040 skip only the
     * latter; 2130969144 appears in attrSet108. It ends with 2130969232, 2130969236, 2130969256
     * and 2130969258.
     */
    public static final int[] attrSet070 = new int[]{
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968655,
        2130968656,
        2130968657,
        2130968755,
        2130968849,
        2130968850,
        2130969113,
        2130969114,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969232,
        2130969236,
        2130969256,
        2130969258
    };
    /**
     * Nine values: five lower-band, including the run 16843046 to 16843048, then four upper-band.
     */
    public static final int[] attrSet071 = new int[]{
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968917,
        2130968919,
        2130969237,
        2130969400
    };
    /**
     * Four lower-band values: 16842931, 16842996, 16842997 and 16843137.
     */
    public static final int[] attrSet072 = new int[]{
        16842931,
        16842996,
        16842997,
        16843137
    };
    public static final int[] attrSet073 = new int[]{
        16843436,
        16843437
    };
    public static final int[] attrSet074 = new int[]{
        2130968803,
        2130969064,
        2130969065
    };
    /**
     * 16 consecutive values, 2130969192 to 2130969207; attrSet077 continues the run from
     * 2130969208.
     */
    public static final int[] attrSet075 = new int[]{
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969199,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207
    };
    /**
     * Four consecutive values, 2130968640 to 2130968643.
     */
    public static final int[] attrSet076 = new int[]{
        2130968640,
        2130968641,
        2130968642,
        2130968643
    };
    /**
     * Five consecutive values, 2130969208 to 2130969212, starting right after the last value of
     * attrSet075.
     */
    public static final int[] attrSet077 = new int[]{
        2130969208,
        2130969209,
        2130969210,
        2130969211,
        2130969212
    };
    /**
     * The single value 16843296, also present in attrSet121.
     */
    public static final int[] attrSet078 = new int[]{
        16843296
    };
    /**
     * 21 values: 16842964, the run 16843191 to 16843194 (also in attrSet082), 16843237, then 15
     * upper-band ones ending with the four values that make up attrSet123.
     */
    public static final int[] attrSet079 = new int[]{
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968647,
        2130968649,
        2130968878,
        2130968941,
        2130969055,
        2130969057,
        2130969058,
        2130969059,
        2130969061,
        2130969062,
        2130969372,
        2130969393,
        2130969396,
        2130969452,
        2130969453
    };
    /**
     * 2130968757, 2130969392 and 2130969414; the last two also appear in attrSet030.
     */
    public static final int[] attrSet080 = new int[]{
        2130968757,
        2130969392,
        2130969414
    };
    /**
     * Nine values: 16843277, the run 2130968902 to 2130968905, 2130969356, then 2130969614 to
     * 2130969616.
     */
    public static final int[] attrSet081 = new int[]{
        16843277,
        2130968902,
        2130968903,
        2130968904,
        2130968905,
        2130969356,
        2130969614,
        2130969615,
        2130969616
    };
    /**
     * Ten values: 16843191 to 16843194, then six upper-band ones. Among those, 2130969083,
     * 2130969084 and 2130969096 are also in attrSet100.
     */
    public static final int[] attrSet082 = new int[]{
        16843191,
        16843192,
        16843193,
        16843194,
        2130969074,
        2130969083,
        2130969084,
        2130969091,
        2130969092,
        2130969096
    };
    /**
     * Ten values: 16843237, then nine upper-band ones, including 2130968705 and 2130969446, which
     * fill gaps in attrSet025 and attrSet012.
     */
    public static final int[] attrSet083 = new int[]{
        16843237,
        2130968705,
        2130968759,
        2130968761,
        2130969372,
        2130969393,
        2130969396,
        2130969446,
        2130969452,
        2130969453
    };
    /**
     * Holds 2130968700, then 2130969589; the latter is also the only entry of attrSet134.
     */
    public static final int[] attrSet084 = new int[]{
        2130968700,
        2130969589
    };
    /**
     * The same two values as attrSet084 but a separate array object, so == between the two fields
     * is false.
     */
    public static final int[] attrSet085 = new int[]{
        2130968700,
        2130969589
    };
    /**
     * Exactly the pair 2130969393 and 2130969396, which also appear side by side in attrSet023,
     * attrSet029, attrSet050, attrSet079, attrSet083, attrSet123 and attrSet139.
     */
    public static final int[] attrSet086 = new int[]{
        2130969393,
        2130969396
    };
    /**
     * 16844159 and 2130969172. attrSet088 is the same list with 16842804 put first, so each value
     * sits one index later there.
     */
    public static final int[] attrSet087 = new int[]{
        16844159,
        2130969172
    };
    public static final int[] attrSet088 = new int[]{
        16842804,
        16844159,
        2130969172
    };
    /**
     * Five values: 16843071, 16843072, 2130968973, 2130968974 and 2130969241.
     */
    public static final int[] attrSet089 = new int[]{
        16843071,
        16843072,
        2130968973,
        2130968974,
        2130969241
    };
    /**
     * Six lower-band values. attrSet091 contains the first five but has 16843233 in place of
     * 16843232.
     */
    public static final int[] attrSet090 = new int[]{
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * 23 values: 13 lower-band, including the run 16843233 to 16843237, then ten upper-band ones.
     * Among those are 2130968589, 2130968607 and 2130968609, which attrSet018 skips.
     */
    public static final int[] attrSet091 = new int[]{
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968589,
        2130968607,
        2130968609,
        2130968619,
        2130968854,
        2130969061,
        2130969062,
        2130969281,
        2130969398,
        2130969566
    };
    /**
     * Nine values: 16842926, the run 16843052 to 16843057, then 2130969346 and 2130969454.
     */
    public static final int[] attrSet092 = new int[]{
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969346,
        2130969454
    };
    public static final int[] attrSet093 = new int[]{
        2130969255
    };
    /**
     * Six consecutive values, 2130969259 to 2130969264.
     */
    public static final int[] attrSet094 = new int[]{
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263,
        2130969264
    };
    public static final int[] attrSet095 = new int[]{
        2130968621,
        2130968924,
        2130969267,
        2130969269,
        2130969305,
        2130969579
    };
    /**
     * 2130969283 and 2130969286, the values attrSet069 leaves out between 2130969282 and
     * 2130969285 and just after it.
     */
    public static final int[] attrSet096 = new int[]{
        2130969283,
        2130969286
    };
    public static final int[] attrSet097 = new int[]{
        2130968624,
        2130968891,
        2130969105,
        2130969265,
        2130969268,
        2130969403
    };
    public static final int[] attrSet098 = new int[]{
        2130968906,
        2130969106
    };
    /**
     * Three consecutive values, 2130969496 to 2130969498.
     */
    public static final int[] attrSet099 = new int[]{
        2130969496,
        2130969497,
        2130969498
    };
    /**
     * 21 values: three lower-band, then 18 upper-band, with the runs 2130969077 to 2130969080 and
     * 2130969083 to 2130969089.
     */
    public static final int[] attrSet100 = new int[]{
        16842964,
        16842973,
        16843039,
        2130968941,
        2130969036,
        2130969073,
        2130969075,
        2130969077,
        2130969078,
        2130969079,
        2130969080,
        2130969083,
        2130969084,
        2130969085,
        2130969086,
        2130969087,
        2130969088,
        2130969089,
        2130969093,
        2130969096,
        2130969254
    };
    public static final int[] attrSet101 = new int[]{
        2130968809,
        2130969495
    };
    /**
     * 12 upper-band values, opening with 2130968921 to 2130968923 and closing with 2130969567 to
     * 2130969569.
     */
    public static final int[] attrSet102 = new int[]{
        2130968921,
        2130968922,
        2130968923,
        2130969171,
        2130969228,
        2130969235,
        2130969273,
        2130969279,
        2130969287,
        2130969567,
        2130969568,
        2130969569
    };
    /**
     * 18 consecutive values, 2130969312 to 2130969329, with none skipped.
     */
    public static final int[] attrSet103 = new int[]{
        2130969312,
        2130969313,
        2130969314,
        2130969315,
        2130969316,
        2130969317,
        2130969318,
        2130969319,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327,
        2130969328,
        2130969329
    };
    /**
     * 20 upper-band values: all 13 of attrSet046 plus seven more, interleaved in ascending order.
     * The extras are 2130968869, 2130968987, 2130969365, 2130969371, 2130969408, 2130969409 and
     * 2130969544.
     */
    public static final int[] attrSet104 = new int[]{
        2130968611,
        2130968612,
        2130968654,
        2130968687,
        2130968869,
        2130968987,
        2130969335,
        2130969336,
        2130969365,
        2130969371,
        2130969381,
        2130969382,
        2130969383,
        2130969384,
        2130969385,
        2130969408,
        2130969409,
        2130969544,
        2130969570,
        2130969587
    };
    /**
     * 33 upper-band values: all 20 of attrSet104 plus 13 more. Because extras are interleaved,
     * shared values move. For example, 2130968654 is at index 2 in attrSet046 and attrSet104 but
     * at index 3 here, since 2130968637 comes before it.
     */
    public static final int[] attrSet105 = new int[]{
        2130968611,
        2130968612,
        2130968637,
        2130968654,
        2130968687,
        2130968869,
        2130968909,
        2130968987,
        2130969045,
        2130969046,
        2130969097,
        2130969335,
        2130969336,
        2130969337,
        2130969365,
        2130969366,
        2130969371,
        2130969381,
        2130969382,
        2130969383,
        2130969384,
        2130969385,
        2130969407,
        2130969408,
        2130969409,
        2130969411,
        2130969464,
        2130969544,
        2130969570,
        2130969587,
        2130969590,
        2130969591,
        2130969592
    };
    /**
     * 16843126, 16843465 and 2130969288; 16843126 also appears in attrSet128.
     */
    public static final int[] attrSet106 = new int[]{
        16843126,
        16843465,
        2130969288
    };
    public static final int[] attrSet107 = new int[]{
        2130969443
    };
    /**
     * Five values: 16842972, 16843551, 2130969144, 2130969268 and 2130969596. It holds the
     * 2130969144 that attrSet070 skips.
     */
    public static final int[] attrSet108 = new int[]{
        16842972,
        16843551,
        2130969144,
        2130969268,
        2130969596
    };
    public static final int[] attrSet109 = new int[]{
        2130968958,
        2130968960,
        2130968961,
        2130969367,
        2130969368,
        2130969369,
        2130969548,
        2130969556
    };
    public static final int[] attrSet110 = new int[]{
        2130968628
    };
    public static final int[] attrSet111 = new int[]{
        2130969352
    };
    public static final int[] attrSet112 = new int[]{
        2130969399
    };
    public static final int[] attrSet113 = new int[]{
        2130968648,
        2130969029,
        2130969072
    };
    public static final int[] attrSet114 = new int[]{
        2130968852,
        2130969401,
        2130969404
    };
    public static final int[] attrSet115 = new int[]{
        2130969593
    };
    public static final int[] attrSet116 = new int[]{
        2130969290,
        2130969296
    };
    /**
     * 12 values: three lower-band, the run 2130968982 to 2130968986, then four more upper-band
     * ones.
     */
    public static final int[] attrSet117 = new int[]{
        16842948,
        16842987,
        16842993,
        2130968982,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130969107,
        2130969370,
        2130969420,
        2130969436
    };
    public static final int[] attrSet118 = new int[]{
        2130969069
    };
    /**
     * Ten consecutive values, 2130969421 to 2130969430. attrSet126 holds the three values just
     * below, 2130969417 to 2130969419.
     */
    public static final int[] attrSet119 = new int[]{
        2130969421,
        2130969422,
        2130969423,
        2130969424,
        2130969425,
        2130969426,
        2130969427,
        2130969428,
        2130969429,
        2130969430
    };
    /**
     * The single value 2130968665, the one skipped in attrSet023.
     */
    public static final int[] attrSet120 = new int[]{
        2130968665
    };
    /**
     * 17 values: four lower-band, including 16843296 from attrSet078, then 13 upper-band.
     */
    public static final int[] attrSet121 = new int[]{
        16842970,
        16843039,
        16843296,
        16843364,
        2130968810,
        2130968845,
        2130968907,
        2130969033,
        2130969063,
        2130969104,
        2130969353,
        2130969354,
        2130969386,
        2130969387,
        2130969455,
        2130969463,
        2130969597
    };
    /**
     * Ten values in two runs, 2130968873 to 2130968877 and 2130968879 to 2130968883. The skipped
     * 2130968878 is in attrSet079.
     */
    public static final int[] attrSet122 = new int[]{
        2130968873,
        2130968874,
        2130968875,
        2130968876,
        2130968877,
        2130968879,
        2130968880,
        2130968881,
        2130968882,
        2130968883
    };
    /**
     * The last four entries of attrSet079, in the same order.
     */
    public static final int[] attrSet123 = new int[]{
        2130969393,
        2130969396,
        2130969452,
        2130969453
    };
    public static final int[] attrSet124 = new int[]{
        2130968697,
        2130968840,
        2130969376
    };
    /**
     * 19 values: five lower-band, then 14 upper-band, with the runs 2130969532 to 2130969534,
     * 2130969538 to 2130969540 and 2130969572 to 2130969575.
     */
    public static final int[] attrSet125 = new int[]{
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969034,
        2130969035,
        2130969100,
        2130969101,
        2130969532,
        2130969533,
        2130969534,
        2130969538,
        2130969539,
        2130969540,
        2130969572,
        2130969573,
        2130969574,
        2130969575
    };
    /**
     * Three consecutive values, 2130969417 to 2130969419, ending just below the start of
     * attrSet119.
     */
    public static final int[] attrSet126 = new int[]{
        2130969417,
        2130969418,
        2130969419
    };
    /**
     * Eight values: 16843039, then seven upper-band ones, including 2130968608, which attrSet018
     * skips.
     */
    public static final int[] attrSet127 = new int[]{
        16843039,
        2130968608,
        2130968622,
        2130968644,
        2130968647,
        2130968649,
        2130968941,
        2130969229
    };
    /**
     * Five values: four lower-band, then 2130969341.
     */
    public static final int[] attrSet128 = new int[]{
        16842930,
        16843126,
        16843131,
        16843362,
        2130969341
    };
    /**
     * 16842960 and 2130968851; the latter also opens attrSet145.
     */
    public static final int[] attrSet129 = new int[]{
        16842960,
        2130968851
    };
    /**
     * The same six values as attrSet008, in a separate array.
     */
    public static final int[] attrSet130 = new int[]{
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * The single value 16843161, which is shared with attrSet009 and attrSet010.
     */
    public static final int[] attrSet131 = new int[]{
        16843161
    };
    public static final int[] attrSet132 = new int[]{
        2130968908
    };
    /**
     * 14 values: three lower-band, including 16843074, then 11 upper-band ones.
     */
    public static final int[] attrSet133 = new int[]{
        16843044,
        16843045,
        16843074,
        2130969405,
        2130969434,
        2130969465,
        2130969466,
        2130969468,
        2130969535,
        2130969536,
        2130969537,
        2130969571,
        2130969576,
        2130969577
    };
    public static final int[] attrSet134 = new int[]{
        2130969589
    };
    /**
     * Three lower-band values: 16842754, 16842994 and 16843087.
     */
    public static final int[] attrSet135 = new int[]{
        16842754,
        16842994,
        16843087
    };
    /**
     * 25 upper-band values: the run 2130969469 to 2130969490 (22 values), then 2130969492 to
     * 2130969494, skipping 2130969491.
     */
    public static final int[] attrSet136 = new int[]{
        2130969469,
        2130969470,
        2130969471,
        2130969472,
        2130969473,
        2130969474,
        2130969475,
        2130969476,
        2130969477,
        2130969478,
        2130969479,
        2130969480,
        2130969481,
        2130969482,
        2130969483,
        2130969484,
        2130969485,
        2130969486,
        2130969487,
        2130969488,
        2130969489,
        2130969490,
        2130969492,
        2130969493,
        2130969494
    };
    /**
     * 16 values: 12 lower-band, then four upper-band ones that match the tail of attrSet017.
     */
    public static final int[] attrSet137 = new int[]{
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969018,
        2130969026,
        2130969499,
        2130969527
    };
    public static final int[] attrSet138 = new int[]{
        2130969525
    };
    /**
     * 62 values: three lower-band, then 59 upper-band in short runs. The longest run is 2130968675
     * to 2130968685, with 11 values, followed by runs such as 2130968884 to 2130968889 and
     * 2130968944 to 2130968949. The adjacent pair 2130969393, 2130969396 sits near the end.
     */
    public static final int[] attrSet139 = new int[]{
        16842766,
        16842906,
        16843088,
        2130968675,
        2130968676,
        2130968677,
        2130968678,
        2130968679,
        2130968680,
        2130968681,
        2130968682,
        2130968683,
        2130968684,
        2130968685,
        2130968884,
        2130968885,
        2130968886,
        2130968887,
        2130968888,
        2130968889,
        2130968944,
        2130968945,
        2130968946,
        2130968947,
        2130968948,
        2130968949,
        2130968953,
        2130968954,
        2130968955,
        2130968956,
        2130968957,
        2130968959,
        2130968960,
        2130969038,
        2130969039,
        2130969040,
        2130969041,
        2130969047,
        2130969048,
        2130969049,
        2130969050,
        2130969300,
        2130969301,
        2130969302,
        2130969303,
        2130969304,
        2130969331,
        2130969332,
        2130969333,
        2130969343,
        2130969344,
        2130969345,
        2130969393,
        2130969396,
        2130969438,
        2130969439,
        2130969440,
        2130969441,
        2130969442,
        2130969460,
        2130969461,
        2130969462
    };
    /**
     * 16842804, then the pair 2130968950 and 2130968951.
     */
    public static final int[] attrSet140 = new int[]{
        16842804,
        2130968950,
        2130968951
    };
    /**
     * 30 values: two lower-band, then 28 upper-band. It shares the run 2130968855 to 2130968860
     * with attrSet001 and has the runs 2130969456 to 2130969458 and 2130969550 to 2130969555.
     */
    public static final int[] attrSet141 = new int[]{
        16842927,
        16843072,
        2130968694,
        2130968818,
        2130968819,
        2130968855,
        2130968856,
        2130968857,
        2130968858,
        2130968859,
        2130968860,
        2130969189,
        2130969190,
        2130969230,
        2130969254,
        2130969275,
        2130969276,
        2130969341,
        2130969456,
        2130969457,
        2130969458,
        2130969547,
        2130969550,
        2130969551,
        2130969552,
        2130969553,
        2130969554,
        2130969555,
        2130969557,
        2130969558
    };
    /**
     * Seven values: six lower-band, then 2130968647.
     */
    public static final int[] attrSet142 = new int[]{
        16842804,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968647
    };
    /**
     * Eleven lower-band values: 16843552 to 16843560, 16843770 and 16843840. This equals the
     * lower-band part of attrSet062 without its first entry.
     */
    public static final int[] attrSet143 = new int[]{
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840
    };
    /**
     * 11 values: 16842960, then ten upper-band ones.
     */
    public static final int[] attrSet144 = new int[]{
        16842960,
        2130968636,
        2130968847,
        2130968848,
        2130968937,
        2130969106,
        2130969266,
        2130969305,
        2130969437,
        2130969578,
        2130969580
    };
    /**
     * Five values: 2130968851, then the run 2130969361 to 2130969364.
     */
    public static final int[] attrSet145 = new int[]{
        2130968851,
        2130969361,
        2130969362,
        2130969363,
        2130969364
    };
    public static final int[] attrSet146 = new int[]{
        2130968870,
        2130968871
    };
    public static final int[] attrSet147 = new int[]{
        2130969338
    };
    /**
     * Five values: 16842752, 16842970, 2130969292, 2130969295 and 2130969529. The middle two fall
     * in the gaps of attrSet061.
     */
    public static final int[] attrSet148 = new int[]{
        16842752,
        16842970,
        2130969292,
        2130969295,
        2130969529
    };
    /**
     * 16842964, 2130968647 and 2130968649; the last two also appear together in attrSet050,
     * attrSet079 and attrSet127.
     */
    public static final int[] attrSet149 = new int[]{
        16842964,
        2130968647,
        2130968649
    };
    /**
     * The single value 16842948, which also opens attrSet037, attrSet038, attrSet040, attrSet070
     * and attrSet117.
     */
    public static final int[] attrSet150 = new int[]{
        16842948
    };
    /**
     * 16842960, 16842994 and 16842995, the last array declared.
     */
    public static final int[] attrSet151 = new int[]{
        16842960,
        16842994,
        16842995
    };
}
