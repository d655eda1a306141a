/*
 * Orders homework items so those with an end of at least 1000 come first in ascending order,
 * followed by those below 1000, also ascending. Example: ends 300, 1500, 1200, 50 sort as 1200,
 * 1500, 50, 300.
 */
package com.zaltator.secondary.utils.comparator;

import com.zaltator.secondary.request.homework.HomeworkListItemRes;

import java.util.Comparator;

public class UpWorkBeanComparator implements Comparator<HomeworkListItemRes> {

	@Override
	public int compare(HomeworkListItemRes lhs, HomeworkListItemRes rhs) {
		int flag = 0;
		if (lhs == rhs || lhs.getEnd() == rhs.getEnd()) {
			flag = 0;
		} else {
			if (lhs.getEnd() >= 1000) {
				if (rhs.getEnd() < 1000) {
					flag = -1;
				} else {
					if (lhs.getEnd() <= rhs.getEnd()) {
						flag = -1;
					} else {
						flag = 1;
					}
				}
			} else if (rhs.getEnd() < 1000 && lhs.getEnd() < rhs.getEnd()) {
				flag = -1;
			} else {
				flag = 1;
			}

		}
		return flag;
	}

}
