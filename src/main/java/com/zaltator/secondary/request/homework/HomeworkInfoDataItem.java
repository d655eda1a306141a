/*
 * A serializable type with no fields or methods of its own.
 */
package com.zaltator.secondary.request.homework;

import java.io.Serializable;

public class HomeworkInfoDataItem implements Serializable {
}
