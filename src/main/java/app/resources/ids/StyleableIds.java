/*
 * Holds fixed attribute identifier lists, one int[] per styleable, together with int constants
 * giving the position of each attribute inside its list. An array and its index constants are tied
 * only by the shared name prefix, so each constant's number must equal the slot of its attribute
 * in the array of that prefix. The same identifier often appears in several arrays at different
 * slots, so an index is valid only against its own array. Nothing here changes at run time.
 */
package app.resources.ids;

/**
 * Constant class for all the attributes identifiers of the R.styleable.* type,
 * for their use inside the code.
 * <p>
 * Each int[] lists the attributes of one styleable; the int fields that carry the
 * array's name as prefix are the positions of those attributes inside that array.
 */
public final class StyleableIds
{
	/**
	 * KeyStyle lists three identifiers, and the three KeyStyle_ constants name positions 0 to 2.
	 * For example, KeyStyle[KeyStyle_key] reads index 1 and yields 2130969259.
	 */
	public static final int[] KeyStyle = { 2130969258, 2130969259, 2130969260 };

	/**
	 * These static final ints have constant initializers, so Java copies their values into every
	 * class that uses them. After a renumbering, each such class must be recompiled, or it keeps
	 * using the old position.
	 */
	public static final int KeyStyle_textColor = 0;

	public static final int KeyStyle_key = 1;

	/**
	 * keyPressedColor at 2 is the last valid slot. KeyStyle has length 3, so any index of 3 or
	 * more against it throws ArrayIndexOutOfBoundsException.
	 */
	public static final int KeyStyle_keyPressedColor = 2;

	/**
	 * DatePicker holds 19 identifiers at positions 0 to 18, in ascending numeric order like every
	 * array in this class. Keeping that order means a new identifier lands in the middle and
	 * shifts every later slot, so each index constant at or after the insertion point must rise by
	 * one.
	 */
	public static final int[] DatePicker = { 16843039, 16843040, 16843840, 2130968692, 2130968706, 2130968707,
			2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714, 2130969093, 2130969422,
			2130969424, 2130969425, 2130969428, 2130969516, 2130969519 };

	/**
	 * Traced: DatePicker_dayOfWeekBackground is 3, and DatePicker[3] is 2130968692, the first
	 * entry after the three smaller identifiers at 0 to 2.
	 */
	public static final int DatePicker_dayOfWeekBackground = 3;

	public static final int DatePicker_dayOfWeekTextAppearance = 4;

	public static final int DatePicker_dayTextAppearance = 5;

	/**
	 * The DatePicker constants are declared in alphabetical order of their names, not by position.
	 * That is why firstDayOfWeek at 9 comes before headerBackground at 6, so read the number
	 * rather than the declaration order to find the slot.
	 */
	public static final int DatePicker_firstDayOfWeek = 9;

	public static final int DatePicker_headerBackground = 6;

	public static final int DatePicker_headerDayOfMonthTextAppearance = 7;

	public static final int DatePicker_headerMonthTextAppearance = 8;

	/**
	 * headerYearTextAppearance takes 10 because slot 9 belongs to firstDayOfWeek. The header slots
	 * therefore run 6, 7, 8 and then jump to 10.
	 */
	public static final int DatePicker_headerYearTextAppearance = 10;

	public static final int DatePicker_maxDate = 11;

	public static final int DatePicker_minDate = 12;

	public static final int DatePicker_monthTextAppearance = 13;

	/**
	 * Slots 0, 1 and 2 go to numberPickerStyle, selectionDivider and selectionDividersDistance,
	 * even though these are declared near the end.
	 */
	public static final int DatePicker_numberPickerStyle = 0;

	public static final int DatePicker_selectedDateVerticalBar = 14;

	public static final int DatePicker_selectionDivider = 1;

	public static final int DatePicker_selectionDividerHeight = 15;

	public static final int DatePicker_selectionDividersDistance = 2;

	public static final int DatePicker_weekDayTextAppearance = 16;

	/**
	 * weekNumberColor is 17, and DatePicker[17] is 2130969516. That same identifier sits at 37 in
	 * Styleable3, 13 in Styleable8 and 0 in Styleable19, so a position means something only
	 * against the array whose prefix it carries.
	 */
	public static final int DatePicker_weekNumberColor = 17;

	/**
	 * Styleable3 has 42 entries at positions 0 to 41. Each of its constants is named attrN with N
	 * equal to its value, so the name itself gives the slot.
	 */
	public static final int[] Styleable3 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
			2130968780, 2130968781, 2130968784, 2130968785, 2130968787, 2130968788, 2130968789, 2130968791,
			2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968802, 2130968803,
			2130968804, 2130968806, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827,
			2130968828, 2130969008, 2130969105, 2130969120, 2130969124, 2130969485, 2130969516, 2130969519,
			2130969526, 2130969667, 2130969682 };

	/**
	 * Example: Styleable3[Styleable3_attr0] is Styleable3[0], which is 16842804. The same
	 * identifier is also at position 0 of Styleable21 and Styleable32.
	 */
	public static final int Styleable3_attr0 = 0;
	public static final int Styleable3_attr1 = 1;
	public static final int Styleable3_attr2 = 2;
	public static final int Styleable3_attr3 = 3;
	public static final int Styleable3_attr4 = 4;
	public static final int Styleable3_attr5 = 5;
	public static final int Styleable3_attr6 = 6;
	public static final int Styleable3_attr7 = 7;
	public static final int Styleable3_attr8 = 8;
	public static final int Styleable3_attr9 = 9;
	public static final int Styleable3_attr10 = 10;
	public static final int Styleable3_attr11 = 11;
	public static final int Styleable3_attr12 = 12;
	public static final int Styleable3_attr13 = 13;
	public static final int Styleable3_attr14 = 14;
	public static final int Styleable3_attr15 = 15;
	public static final int Styleable3_attr16 = 16;
	public static final int Styleable3_attr17 = 17;
	public static final int Styleable3_attr18 = 18;
	public static final int Styleable3_attr19 = 19;
	public static final int Styleable3_attr20 = 20;
	public static final int Styleable3_attr21 = 21;
	public static final int Styleable3_attr22 = 22;
	public static final int Styleable3_attr23 = 23;
	public static final int Styleable3_attr24 = 24;
	public static final int Styleable3_attr25 = 25;
	public static final int Styleable3_attr26 = 26;
	public static final int Styleable3_attr27 = 27;
	public static final int Styleable3_attr28 = 28;
	public static final int Styleable3_attr29 = 29;
	public static final int Styleable3_attr30 = 30;
	public static final int Styleable3_attr31 = 31;
	public static final int Styleable3_attr32 = 32;
	public static final int Styleable3_attr33 = 33;
	public static final int Styleable3_attr34 = 34;
	public static final int Styleable3_attr35 = 35;
	public static final int Styleable3_attr36 = 36;
	public static final int Styleable3_attr37 = 37;
	/**
	 * attr39 is 39, and Styleable3[39] is 2130969526, the value that directly follows 2130969516
	 * and 2130969519 at 37 and 38.
	 */
	public static final int Styleable3_attr39 = 39;
	public static final int Styleable3_attr40 = 40;
	public static final int Styleable3_attr41 = 41;

	/**
	 * Styleable4 has seven entries. Its slots 4 and 6 hold 2130969510 and 2130969533, which
	 * Styleable14 also holds but at positions 1 and 2.
	 */
	public static final int[] Styleable4 = { 2130968779, 2130968798, 2130968799, 2130968800, 2130969510, 2130969532,
			2130969533 };

	public static final int Styleable4_attr0 = 0;
	public static final int Styleable4_attr1 = 1;
	public static final int Styleable4_attr2 = 2;
	public static final int Styleable4_attr3 = 3;
	public static final int Styleable4_attr4 = 4;
	public static final int Styleable4_attr5 = 5;
	public static final int Styleable4_attr6 = 6;

	/**
	 * Styleable5 has two entries, so only indices 0 and 1 are valid against it.
	 */
	public static final int[] Styleable5 = { 2130968818, 2130968821 };

	public static final int Styleable5_attr0 = 0;
	public static final int Styleable5_attr1 = 1;

	/**
	 * The middle entry of Styleable6, 2130969314 at position 1, is also the sole entry of
	 * Styleable24, where its position is 0.
	 */
	public static final int[] Styleable6 = { 2130968819, 2130969314, 2130969511 };

	public static final int Styleable6_attr0 = 0;
	public static final int Styleable6_attr1 = 1;
	public static final int Styleable6_attr2 = 2;

	/**
	 * Styleable7 starts with 2130968704, which is also the only entry of Styleable9.
	 * Styleable7_attr0 and Styleable9_attr0 are both 0 and both pick that identifier, but each
	 * from its own array.
	 */
	public static final int[] Styleable7 = { 2130968704, 2130968705 };

	public static final int Styleable7_attr0 = 0;
	public static final int Styleable7_attr1 = 1;

	/**
	 * Styleable8 has 17 entries at positions 0 to 16. Any index above 16 against it is out of
	 * bounds.
	 */
	public static final int[] Styleable8 = { 16842766, 2130968692, 2130968693, 2130968718, 2130968994, 2130969008,
			2130969039, 2130969040, 2130969105, 2130969118, 2130969328, 2130969461, 2130969485, 2130969516,
			2130969519, 2130969526, 2130969757 };

	/**
	 * Styleable8[Styleable8_attr0] is 16842766, which is also position 0 of Styleable31.
	 */
	public static final int Styleable8_attr0 = 0;
	public static final int Styleable8_attr1 = 1;
	public static final int Styleable8_attr2 = 2;
	public static final int Styleable8_attr3 = 3;
	public static final int Styleable8_attr4 = 4;
	public static final int Styleable8_attr5 = 5;
	public static final int Styleable8_attr6 = 6;
	public static final int Styleable8_attr7 = 7;
	public static final int Styleable8_attr8 = 8;
	public static final int Styleable8_attr9 = 9;
	public static final int Styleable8_attr10 = 10;
	public static final int Styleable8_attr11 = 11;
	public static final int Styleable8_attr12 = 12;
	/**
	 * attr15 is 15, giving 2130969526, the same identifier that Styleable3 holds at 39.
	 */
	public static final int Styleable8_attr15 = 15;
	public static final int Styleable8_attr16 = 16;

	public static final int[] Styleable9 = { 2130968704 };

	public static final int Styleable9_attr0 = 0;

	public static final int[] Styleable10 = { 2130969173, 2130969266 };

	public static final int Styleable10_attr0 = 0;
	public static final int Styleable10_attr1 = 1;

	/**
	 * Styleable11 lists three identifiers, and Styleable11_attr2 picks the last one, 2130969090.
	 */
	public static final int[] Styleable11 = { 16843017, 16843264, 2130969090 };

	public static final int Styleable11_attr0 = 0;
	public static final int Styleable11_attr1 = 1;
	public static final int Styleable11_attr2 = 2;

	/**
	 * Styleable12 has a single entry, as do Styleable9, Styleable24, Styleable25, Styleable26 and
	 * Styleable30, so its only valid index is 0.
	 */
	public static final int[] Styleable12 = { 16843296 };

	public static final int Styleable12_attr0 = 0;

	/**
	 * Styleable13 has 21 entries at positions 0 to 20. Its slots 6 and 7 hold 2130968692 and
	 * 2130968693, which Styleable8 holds at 1 and 2 and Styleable28 at 4 and 5.
	 */
	public static final int[] Styleable13 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
			2130968692, 2130968693, 2130968916, 2130968994, 2130969119, 2130969121, 2130969122, 2130969123,
			2130969125, 2130969126, 2130969485, 2130969516, 2130969519, 2130969567, 2130969568 };

	public static final int Styleable13_attr0 = 0;
	public static final int Styleable13_attr1 = 1;
	public static final int Styleable13_attr2 = 2;
	public static final int Styleable13_attr3 = 3;
	public static final int Styleable13_attr4 = 4;
	public static final int Styleable13_attr5 = 5;
	public static final int Styleable13_attr6 = 6;
	public static final int Styleable13_attr7 = 7;
	public static final int Styleable13_attr8 = 8;
	public static final int Styleable13_attr9 = 9;
	public static final int Styleable13_attr10 = 10;
	public static final int Styleable13_attr11 = 11;
	public static final int Styleable13_attr12 = 12;
	public static final int Styleable13_attr13 = 13;
	public static final int Styleable13_attr14 = 14;
	public static final int Styleable13_attr15 = 15;
	public static final int Styleable13_attr16 = 16;
	/**
	 * Styleable13_attr19 is 19, which yields 2130969567.
	 */
	public static final int Styleable13_attr19 = 19;
	public static final int Styleable13_attr20 = 20;

	public static final int[] Styleable14 = { 2130968778, 2130969510, 2130969533 };

	public static final int Styleable14_attr0 = 0;
	public static final int Styleable14_attr1 = 1;
	public static final int Styleable14_attr2 = 2;

	/**
	 * Styleable15 has ten entries at positions 0 to 9. As an example, Styleable15_attr6 reads slot
	 * 6, which is 2130969471.
	 */
	public static final int[] Styleable15 = { 16843277, 2130968943, 2130968944, 2130968945, 2130968946, 2130969408,
			2130969471, 2130969789, 2130969790, 2130969791 };

	public static final int Styleable15_attr1 = 1;
	public static final int Styleable15_attr2 = 2;
	public static final int Styleable15_attr3 = 3;
	public static final int Styleable15_attr4 = 4;
	public static final int Styleable15_attr6 = 6;
	public static final int Styleable15_attr7 = 7;
	public static final int Styleable15_attr8 = 8;
	public static final int Styleable15_attr9 = 9;

	/**
	 * Styleable16 has ten entries. Its first four identifiers, 16843191 through 16843194, also
	 * appear in Styleable13 at positions 1 to 4, one slot later than here.
	 */
	public static final int[] Styleable16 = { 16843191, 16843192, 16843193, 16843194, 2130969154, 2130969166,
			2130969167, 2130969174, 2130969175, 2130969179 };

	public static final int Styleable16_attr0 = 0;
	public static final int Styleable16_attr1 = 1;
	public static final int Styleable16_attr2 = 2;
	public static final int Styleable16_attr3 = 3;
	public static final int Styleable16_attr4 = 4;
	public static final int Styleable16_attr5 = 5;
	public static final int Styleable16_attr6 = 6;
	public static final int Styleable16_attr7 = 7;
	public static final int Styleable16_attr8 = 8;
	public static final int Styleable16_attr9 = 9;

	/**
	 * Styleable17 and Styleable18 hold the same two identifiers in the same order, so their index
	 * constants agree at 0 and 1. Each pair is still tied by prefix to its own array.
	 */
	public static final int[] Styleable17 = { 2130968752, 2130969758 };

	public static final int Styleable17_attr0 = 0;
	public static final int Styleable17_attr1 = 1;

	public static final int[] Styleable18 = { 2130968752, 2130969758 };

	public static final int Styleable18_attr0 = 0;
	public static final int Styleable18_attr1 = 1;

	/**
	 * Styleable19 holds just the pair 2130969516 and 2130969519, at 0 and 1 here, which several
	 * larger arrays also contain.
	 */
	public static final int[] Styleable19 = { 2130969516, 2130969519 };

	public static final int Styleable19_attr0 = 0;
	public static final int Styleable19_attr1 = 1;

	/**
	 * Styleable20 and Styleable21 differ only in their first entry. Both hold 16844159 at position
	 * 1 and 2130969265 at position 2.
	 */
	public static final int[] Styleable20 = { 16843958, 16844159, 2130969265 };

	public static final int Styleable20_attr0 = 0;
	public static final int Styleable20_attr1 = 1;
	public static final int Styleable20_attr2 = 2;

	public static final int[] Styleable21 = { 16842804, 16844159, 2130969265 };

	public static final int Styleable21_attr0 = 0;
	public static final int Styleable21_attr1 = 1;
	public static final int Styleable21_attr2 = 2;

	/**
	 * Styleable22 has three entries, so its constants cover indices 0 to 2.
	 */
	public static final int[] Styleable22 = { 2130969402, 2130969577, 2130969709 };

	public static final int Styleable22_attr0 = 0;
	public static final int Styleable22_attr1 = 1;
	public static final int Styleable22_attr2 = 2;

	/**
	 * Styleable23 has 34 entries at positions 0 to 33, and Styleable23_attr33 reads the last one,
	 * 2130969731.
	 */
	public static final int[] Styleable23 = { 16842931, 16842964, 16842973, 16843039, 2130968724, 2130968965,
			2130968966, 2130968985, 2130968994, 2130969098, 2130969153, 2130969155, 2130969157, 2130969158,
			2130969159, 2130969160, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
			2130969172, 2130969176, 2130969179, 2130969180, 2130969333, 2130969516, 2130969519, 2130969570,
			2130969571, 2130969572, 2130969573, 2130969731 };

	public static final int Styleable23_attr0 = 0;
	public static final int Styleable23_attr1 = 1;
	public static final int Styleable23_attr2 = 2;
	public static final int Styleable23_attr3 = 3;
	public static final int Styleable23_attr4 = 4;
	public static final int Styleable23_attr5 = 5;
	public static final int Styleable23_attr6 = 6;
	public static final int Styleable23_attr7 = 7;
	public static final int Styleable23_attr8 = 8;
	public static final int Styleable23_attr9 = 9;
	public static final int Styleable23_attr10 = 10;
	public static final int Styleable23_attr11 = 11;
	public static final int Styleable23_attr12 = 12;
	public static final int Styleable23_attr13 = 13;
	public static final int Styleable23_attr14 = 14;
	public static final int Styleable23_attr15 = 15;
	public static final int Styleable23_attr16 = 16;
	public static final int Styleable23_attr17 = 17;
	public static final int Styleable23_attr18 = 18;
	public static final int Styleable23_attr19 = 19;
	public static final int Styleable23_attr20 = 20;
	public static final int Styleable23_attr21 = 21;
	public static final int Styleable23_attr22 = 22;
	public static final int Styleable23_attr23 = 23;
	public static final int Styleable23_attr24 = 24;
	public static final int Styleable23_attr25 = 25;
	public static final int Styleable23_attr26 = 26;
	/**
	 * Styleable23_attr29 is 29, yielding 2130969570, the entry right after 2130969516 and
	 * 2130969519 at 27 and 28.
	 */
	public static final int Styleable23_attr29 = 29;
	public static final int Styleable23_attr30 = 30;
	public static final int Styleable23_attr31 = 31;
	public static final int Styleable23_attr32 = 32;
	public static final int Styleable23_attr33 = 33;

	/**
	 * Single-entry arrays such as Styleable24 pair with one constant whose value is 0.
	 */
	public static final int[] Styleable24 = { 2130969314 };

	public static final int Styleable24_attr0 = 0;

	public static final int[] Styleable25 = { 2130969147 };

	public static final int Styleable25_attr0 = 0;

	public static final int[] Styleable26 = { 2130968711 };

	public static final int Styleable26_attr0 = 0;

	/**
	 * Styleable27 has ten entries at positions 0 to 9, and its attrN constants equal N throughout.
	 */
	public static final int[] Styleable27 = { 2130968911, 2130968912, 2130968913, 2130968914, 2130968915,
			2130968917, 2130968918, 2130968919, 2130968920, 2130968921 };

	public static final int Styleable27_attr0 = 0;
	public static final int Styleable27_attr1 = 1;
	public static final int Styleable27_attr2 = 2;
	public static final int Styleable27_attr3 = 3;
	public static final int Styleable27_attr4 = 4;
	public static final int Styleable27_attr5 = 5;
	public static final int Styleable27_attr6 = 6;
	public static final int Styleable27_attr7 = 7;
	public static final int Styleable27_attr8 = 8;
	public static final int Styleable27_attr9 = 9;

	/**
	 * Styleable28 has eight entries. Its first, 16843039, is also position 0 of DatePicker, 4 of
	 * Styleable3, 3 of Styleable23 and 2 of Styleable31.
	 */
	public static final int[] Styleable28 = { 16843039, 2130968612, 2130968668, 2130968689, 2130968692, 2130968693,
			2130968994, 2130969324 };

	public static final int Styleable28_attr0 = 0;
	public static final int Styleable28_attr1 = 1;
	public static final int Styleable28_attr2 = 2;
	public static final int Styleable28_attr3 = 3;
	public static final int Styleable28_attr4 = 4;
	public static final int Styleable28_attr5 = 5;
	public static final int Styleable28_attr6 = 6;
	public static final int Styleable28_attr7 = 7;

	/**
	 * Styleable29 has 16 entries at positions 0 to 15. For example, Styleable29_attr14 reads
	 * 2130969621.
	 */
	public static final int[] Styleable29 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
			16843106, 16843107, 16843108, 16843692, 16844165, 2130969078, 2130969087, 2130969621, 2130969677 };

	public static final int Styleable29_attr0 = 0;
	public static final int Styleable29_attr1 = 1;
	public static final int Styleable29_attr2 = 2;
	public static final int Styleable29_attr3 = 3;
	public static final int Styleable29_attr4 = 4;
	public static final int Styleable29_attr5 = 5;
	public static final int Styleable29_attr6 = 6;
	public static final int Styleable29_attr7 = 7;
	public static final int Styleable29_attr8 = 8;
	public static final int Styleable29_attr9 = 9;
	public static final int Styleable29_attr10 = 10;
	public static final int Styleable29_attr12 = 12;
	public static final int Styleable29_attr14 = 14;

	/**
	 * Styleable30 has one entry, 2130969672, read with index 0.
	 */
	public static final int[] Styleable30 = { 2130969672 };

	public static final int Styleable30_attr0 = 0;

	/**
	 * Styleable31 is the longest array here, with 65 entries at positions 0 to 64, so its attrN
	 * constants run up to attr64. Inserting one identifier near its front would shift dozens of
	 * them.
	 */
	public static final int[] Styleable31 = { 16842766, 16842906, 16843039, 16843071, 16843088, 2130968728,
			2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736,
			2130968737, 2130968738, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929,
			2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969009, 2130969010,
			2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969018, 2130969100, 2130969101,
			2130969102, 2130969103, 2130969108, 2130969109, 2130969110, 2130969111, 2130969434, 2130969435,
			2130969436, 2130969437, 2130969438, 2130969448, 2130969449, 2130969450, 2130969457, 2130969458,
			2130969459, 2130969516, 2130969519, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557,
			2130969581, 2130969582, 2130969583 };

	public static final int Styleable31_attr0 = 0;
	public static final int Styleable31_attr1 = 1;
	public static final int Styleable31_attr2 = 2;
	public static final int Styleable31_attr3 = 3;
	public static final int Styleable31_attr4 = 4;
	public static final int Styleable31_attr5 = 5;
	public static final int Styleable31_attr6 = 6;
	public static final int Styleable31_attr7 = 7;
	public static final int Styleable31_attr8 = 8;
	public static final int Styleable31_attr9 = 9;
	public static final int Styleable31_attr10 = 10;
	public static final int Styleable31_attr11 = 11;
	public static final int Styleable31_attr12 = 12;
	public static final int Styleable31_attr13 = 13;
	public static final int Styleable31_attr14 = 14;
	public static final int Styleable31_attr15 = 15;
	public static final int Styleable31_attr16 = 16;
	public static final int Styleable31_attr17 = 17;
	public static final int Styleable31_attr18 = 18;
	public static final int Styleable31_attr19 = 19;
	public static final int Styleable31_attr20 = 20;
	public static final int Styleable31_attr21 = 21;
	public static final int Styleable31_attr22 = 22;
	public static final int Styleable31_attr23 = 23;
	public static final int Styleable31_attr24 = 24;
	public static final int Styleable31_attr25 = 25;
	public static final int Styleable31_attr26 = 26;
	public static final int Styleable31_attr27 = 27;
	public static final int Styleable31_attr28 = 28;
	public static final int Styleable31_attr29 = 29;
	public static final int Styleable31_attr30 = 30;
	public static final int Styleable31_attr31 = 31;
	public static final int Styleable31_attr32 = 32;
	public static final int Styleable31_attr33 = 33;
	public static final int Styleable31_attr34 = 34;
	public static final int Styleable31_attr35 = 35;
	public static final int Styleable31_attr36 = 36;
	public static final int Styleable31_attr37 = 37;
	public static final int Styleable31_attr38 = 38;
	public static final int Styleable31_attr39 = 39;
	public static final int Styleable31_attr40 = 40;
	public static final int Styleable31_attr41 = 41;
	public static final int Styleable31_attr42 = 42;
	public static final int Styleable31_attr43 = 43;
	public static final int Styleable31_attr44 = 44;
	public static final int Styleable31_attr45 = 45;
	public static final int Styleable31_attr46 = 46;
	public static final int Styleable31_attr47 = 47;
	public static final int Styleable31_attr48 = 48;
	public static final int Styleable31_attr49 = 49;
	public static final int Styleable31_attr50 = 50;
	public static final int Styleable31_attr51 = 51;
	public static final int Styleable31_attr52 = 52;
	public static final int Styleable31_attr53 = 53;
	public static final int Styleable31_attr54 = 54;
	/**
	 * Styleable31_attr57 is 57, which gives 2130969553, the entry after 2130969516 and 2130969519
	 * at 55 and 56.
	 */
	public static final int Styleable31_attr57 = 57;
	public static final int Styleable31_attr58 = 58;
	public static final int Styleable31_attr59 = 59;
	public static final int Styleable31_attr60 = 60;
	public static final int Styleable31_attr61 = 61;
	public static final int Styleable31_attr62 = 62;
	public static final int Styleable31_attr63 = 63;
	/**
	 * attr64 picks the last entry of Styleable31, 2130969583.
	 */
	public static final int Styleable31_attr64 = 64;

	/**
	 * Styleable32 has three entries. Styleable32_attr0 picks 16842804, which also opens Styleable3
	 * and Styleable21.
	 */
	public static final int[] Styleable32 = { 16842804, 2130969006, 2130969007 };

	public static final int Styleable32_attr0 = 0;
	public static final int Styleable32_attr1 = 1;
	public static final int Styleable32_attr2 = 2;
}
