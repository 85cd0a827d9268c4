/*
 * Maps numeric app category codes to a coarse enum and to localized display names. `getCategory`
 * always divides by 100, so a five-digit code such as 10402 becomes 104 and maps to `MEDIA`.
 * `getCategoryName` divides only when `isFlatCategory` is true; otherwise it expects the
 * three-digit code itself. Unmatched codes fall back to `UNKNOWN` or the "other" string.
 */
package com.dorletec.tv.launcher.data;

import android.content.Context;
import android.content.res.Resources;

import com.dorletec.tv.launcher.R;

public class TVCategoryManager {

	public enum Category {
		GAME, SOCIALITY, MEDIA, LIFE, TOOL, UNKNOWN
	}

	/**
	 * The trailing -1 matches no case, so it yields `UNKNOWN` or the "other" name.
	 */
	public static final int[] TOP_CATOGORYS = { 102, 103, 104, 105, 106, -1 };

	public static Category getCategory(int category) {
		int coarseCategory = category / 100;
		switch (coarseCategory) {
		case 102:
			return Category.GAME;
		case 103:
			return Category.SOCIALITY;
		case 104:
			return Category.MEDIA;
		case 105:
			return Category.LIFE;
		case 106:
			return Category.TOOL;
		default:
			return Category.UNKNOWN;
		}
	}

	public static String getCategoryName(Context context, int category,
			boolean isFlatCategory) {
		int categoryCode = isFlatCategory ? category / 100 : category;
		Resources resources = context.getResources();
		String name;

		switch (categoryCode) {
		case 102:
			name = resources.getString(R.string.apphome_game);
			break;
		case 103:
			name = resources.getString(R.string.apphome_social);
			break;
		case 104:
			name = resources.getString(R.string.apphome_media);
			break;
		case 105:
			name = resources.getString(R.string.apphome_life);
			break;
		case 106:
			name = resources.getString(R.string.apphome_tool);
			break;
		default:
			name = resources.getString(R.string.apphome_other);
		}

		return name;
	}

	/**
	 * Keeps the first N decimal characters, so 10402 with N=3 gives 104. An N longer than the
	 * digit string throws, and a negative number keeps its minus sign as one of the N characters.
	 */
	public static int getTopNCategoryCode(int category, int N) {
		String categoryString = String.valueOf(category);
		categoryString = categoryString.substring(0, N);
		int categoryCode = Integer.valueOf(categoryString);
		return categoryCode;
	}

}
