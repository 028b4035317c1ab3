/*
 * Static lookup tables that turn a kind index, an entry position, a sub-index and a variant into
 * an array of image codes or a matching numeric id, with fixed group id lists and fixed PNG file
 * names beside them. getCodes and getId use the same nested switches over parallel tables, so the
 * same arguments pick a codes row and the id at the same position. toPngNames builds file names
 * from ids. Every lookup hands back the shared static array itself, so a caller that writes into
 * it changes all later lookups.
 */
package unnamed;

public final class ImageCodes {
	private static int[] group0Ids = { 100, 101 };
	private static int[] group1Ids = { 102 };
	private static int[] group2Ids = { 103, 104 };
	private static int[] group3Ids = { 1, 11 };
	private static int[] group4Ids = { 300, 301 };
	private static int[] group5Ids = { 600 };
	private static int[] group6Ids = { 400 };
	private static int[] group7Ids = { 402 };
	private static int[] group8Ids = { 200, 201 };

	private static int[][] singleCodesA = { { 10000000, 10000001 } };
	private static int[] singleIdsA = { 1000000 };
	
	/**
	 * Row n of tileCodesA pairs with tileIdsA[n], and row n of tileCodesB with tileIdsB[n]; each
	 * table has nine entries, so orderIndex 0 to 8 is valid for kind 1.
	 */
	private static int[][] tileCodesA = { { 12100000, 12100001 }, { 12100010, 12100011 },
			{ 12100020, 12100021 }, { 12100030, 12100031 }, { 12100040, 12100041 }, 
			{ 12100050, 12100051 }, { 12100060, 12100061 }, { 12100070, 12100071 },
			{ 10300000, 10300000 } };
	private static int[] tileIdsA = { 1210000, 1210001, 1210002, 1210003, 1210004, 1210005, 1210006, 1210007, 1210008 };
	
	private static int[][] tileCodesB = { { 12200000, 12200001 }, { 12200010, 12200011 },
			{ 12200020, 12200021 }, { 12200030, 12200031 }, { 12200040, 12200041 }, 
			{ 12200050, 12200051 }, { 12200060, 12200061 }, { 12200070, 12200071 },
			{ 12200080, 12200081 } };
	private static int[] tileIdsB = { 1220000, 1220001, 1220002, 1220003, 1220004, 1220005, 1220006, 1220007, 1220008 };

	/**
	 * Each row holds a single code; the ten rows line up by position with sideIds, so kind 0
	 * accepts orderIndex 0 to 9.
	 */
	private static int[][] sideCodes = { { 11000000 }, { 11000010 }, { 11000020 }, { 11000030 }, { 11000040 },
			{ 11000050 }, { 11000060 }, { 11000070 }, { 11000080 }, { 11000090 } };
	private static int[] sideIds = { 1100000, 1100001, 1100002, 1100003, 1100004, 1100005, 1100006, 1100007, 1100008,
			1100009 };

	private static int[][] pairCodes0 = { { 13110000, 13110001 }, { 13210000, 13210001 } };
	private static int[] pairIds0 = { 1311000, 1321000 };

	private static int[][] pairCodes2 = { { 13130000, 13130001 }, { 13230000, 13230001 } };
	private static int[] pairIds2 = { 1313000, 1323000 };

	private static int[][] pairCodes3 = { { 13140000, 13140001 }, { 13240000, 13240001 } };
	private static int[] pairIds3 = { 1314000, 1324000 };

	private static int[][] pairCodes1 = { { 13120000, 13120001 }, { 13220000, 13220001 } };
	private static int[] pairIds1 = { 1312000, 1322000 };

	/**
	 * extraCodes has no id table, and getCodes indexes it by subIndex rather than by orderIndex.
	 */
	private static int[][] extraCodes = { { 16000030 }, { 16000060 }, { 16000070 }, { 16000020 } };
	/**
	 * Read only through getOrder, which maps position 0 to 2, 1 to 4, 2 to 1 and 3 to 0.
	 */
	private static int[] orderIndices = { 2, 4, 1, 0 };

	public static String[] pngNames = {
			"10300000.png", "10000000.png", "10000001.png", "12100000.png", "12100001.png",
			"12100010.png", "12100011.png", "12100020.png", "12100021.png", "12100030.png",
			"12100031.png", "12100040.png", "12100041.png", "12100050.png", "12100051.png",
			"12100060.png", "12100061.png", "12100070.png", "12100071.png", "10300000.png",
			"10300000.png", "12200000.png", "12200001.png", "12200010.png", "12200011.png",
			"12200020.png", "12200021.png", "12200030.png", "12200031.png", "12200040.png",
			"12200041.png", "12200050.png", "12200051.png", "12200060.png", "12200061.png",
			"12200070.png", "12200071.png", "12200080.png", "12200081.png", "11000000.png",
			"11000010.png", "11000020.png", "11000030.png", "11000040.png", "11000050.png",
			"11000060.png", "11000070.png", "11000080.png", "11000090.png", "13110000.png",
			"13110001.png", "13210000.png", "13210001.png", "13130000.png", "13130001.png",
			"13230000.png", "13230001.png", "13140000.png", "13140001.png", "13240000.png",
			"13240001.png", "13120000.png", "13120001.png", "13220000.png", "13220001.png",
			"16000030.png", "16000060.png", "16000070.png", "16000020.png" };

	/**
	 * Indices 0 to 8 return the shared array; any other index returns null, so callers must check
	 * before use.
	 */
	public static int[] getGroupIds(int groupIndex) {
		switch (groupIndex) {
		case 0:
			return group0Ids;
		case 1:
			return group1Ids;
		case 2:
			return group2Ids;
		case 3:
			return group3Ids;
		case 4:
			return group4Ids;
		case 5:
			return group5Ids;
		case 6:
			return group6Ids;
		case 7:
			return group7Ids;
		case 8:
			return group8Ids;
		default:
			return null;
		}
	}

	/**
	 * Maps 0 to 1 and 1 to 2; every other code yields -1.
	 */
	public static byte getKind(int code) {
		switch (code) {
		case 0:
			return 1;
		case 1:
			return 2;
		default:
			return -1;
		}
	}

	// subIndex selects the table variant, orderIndex the entry within it; null if nothing matches
	public static int[] getCodes(int kindIndex, int orderIndex, int subIndex, int variant) {
		int[] result = null;
		// Kinds 0, 1 and 3 treat sub-indices 0 to 3 alike and give null above 3; only kind 2 picks
		// a different table per sub-index. orderIndex is never range-checked, so a bad value
		// throws ArrayIndexOutOfBoundsException instead of returning null. For example,
		// getCodes(1, 2, 0, 1) reaches tileCodesB[2] and returns {12200020, 12200021}.
		switch (kindIndex) {
		case 0: {
			int i = subIndex;
			int[] tmp1 = null;
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				tmp1 = sideCodes[orderIndex];
				break;
			default:
				tmp1 = null;
			}
			result = tmp1;
			break;
		}
		case 1: {
			int j = variant;
			int k = subIndex;
			int[] tmp2 = null;
			switch (k) {
			case 0:
			case 1:
			case 2:
			case 3:
				// A variant of 0 selects table A; any non-zero variant selects table B.
				if (j == 0)
					tmp2 = tileCodesA[orderIndex];
				else
					tmp2 = tileCodesB[orderIndex];
				break;
			default:
				tmp2 = null;
			}
			result = tmp2;
			break;
		}
		case 2: {
			int i = subIndex;
			int[] tmp1 = null;
			switch (i) {
			case 0:
				tmp1 = pairCodes0[orderIndex];
				break;
			case 1:
				tmp1 = pairCodes1[orderIndex];
				break;
			case 2:
				tmp1 = pairCodes2[orderIndex];
				break;
			case 3:
				tmp1 = pairCodes3[orderIndex];
				break;
			default:
				tmp1 = null;
			}
			result = tmp1;
			break;
		}
		case 3: {
			int i = subIndex;
			int[] tmp1 = null;
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				// singleCodesA has one row, so only orderIndex 0 succeeds here.
				tmp1 = singleCodesA[orderIndex];
				break;
			default:
				tmp1 = null;
			}
			result = tmp1;
			break;
		}
		// Ignores orderIndex and variant; subIndex 0 to 3 is valid, and a negative or larger value
		// throws instead of reaching the null default.
		case 4:
			result = extraCodes[subIndex];
			break;
		default:
			result = null;
		}
		return result;
	}

	// same lookup as getCodes, returning the id instead; -1 if nothing matches
	public static int getId(int kindIndex, int orderIndex, int subIndex, int variant) {
		int result = -1;
		// There is no case for kind 4, so getId returns -1 for it even where getCodes returns an
		// array. For example, getId(1, 2, 0, 1) reads tileIdsB[2] and gives 1220002.
		switch (kindIndex) {
		case 0: {
			int i = subIndex;
			int tmp1 = -1;
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				tmp1 = sideIds[orderIndex];
				break;
			default:
				tmp1 = -1;
			}
			result = tmp1;
			break;
		}
		case 1: {
			int j = variant;
			int k = subIndex;
			int tmp2 = -1;
			switch (k) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (j == 0)
					tmp2 = tileIdsA[orderIndex];
				else
					tmp2 = tileIdsB[orderIndex];
				break;
			default:
				tmp2 = -1;
			}
			result = tmp2;
			break;
		}
		case 2: {
			int i = subIndex;
			int tmp1 = -1;
			switch (i) {
			case 0:
				tmp1 = pairIds0[orderIndex];
				break;
			case 1:
				tmp1 = pairIds1[orderIndex];
				break;
			case 2:
				tmp1 = pairIds2[orderIndex];
				break;
			case 3:
				tmp1 = pairIds3[orderIndex];
				break;
			default:
				tmp1 = -1;
			}
			result = tmp1;
			break;
		}
		case 3: {
			int i = subIndex;
			int tmp1 = -1;
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				tmp1 = singleIdsA[orderIndex];
				break;
			default:
				tmp1 = -1;
			}
			result = tmp1;
			break;
		}
		}
		return result;
	}

	/**
	 * Throws for any index outside 0 to 3 rather than returning a default.
	 */
	public static int getOrder(int index) {
		return orderIndices[index];
	}

	/**
	 * An empty array gives an empty result, and a null argument throws at the length read. For
	 * example, {1210000} becomes {"1210000.png"}.
	 */
	public static String[] toPngNames(int[] imageIds) {
		String[] result = new String[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) {
			result[i] = imageIds[i] + ".png";
		}
		return result;
	}
}
