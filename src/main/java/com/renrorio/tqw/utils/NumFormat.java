/*
 * Turns counts into short display labels: exact below 1000, then by thousands, then by
 * ten-thousands.
 */
package com.renrorio.tqw.utils;

public class NumFormat {

	public static String format(int num) {

		String format = "";
		// num / 1000 picks the bucket. 2500 gives 2 and "2k+", and 10000 to 10999 give "1w+". From
		// 11000 up, the default applies, so 35000 gives 35000 / 10000 = 3 and "3w+". Negatives
		// above -1000 fall in case 0 and print as is.
		switch (num / 1000) {

		case 0:
			format = num + "";
			break;
		case 1:
			format = "1k+";
			break;
		case 2:
			format = "2k+";
			break;
		case 3:
			format = "3k+";
			break;
		case 4:
			format = "4k+";
			break;
		case 5:
			format = "5k+";
			break;
		case 6:
			format = "6k+";
			break;
		case 7:
			format = "7k+";
			break;
		case 8:
			format = "8k+";
			break;
		case 9:
			format = "9k+";
			break;
		case 10:
			format = "1w+";
			break;
		default:
			format = num / 10000 + "w+";
			break;
		}

		return format;

	}

	public static String formatS(int num) {

		String format = "";
		switch (num / 1000) {

		case 0:
			format = num + "";
			break;
		case 1:
			format = "1000+";
			break;
		case 2:
			format = "2000+";
			break;
		case 3:
			format = "3000+";
			break;
		case 4:
			format = "4000+";
			break;
		case 5:
			format = "5000+";
			break;
		case 6:
			format = "6000+";
			break;
		case 7:
			format = "7000+";
			break;
		case 8:
			format = "8000+";
			break;
		case 9:
			format = "9000+";
			break;
		case 10:
			format = "10000+";
			break;
		default:
			// Writes the ten-thousands count followed by four zeros, so 23456 gives "20000+".
			format = (num / 10000) + "0000+";
			break;
		}

		return format;

	}

}
