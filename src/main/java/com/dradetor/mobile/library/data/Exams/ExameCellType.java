/*
 * Level of a row in the exam list: lab order, category, test item or history entry.
 */
package com.dradetor.mobile.library.data.Exams;

public enum ExameCellType{
    LAB,
    GROUP,
    CODE,
    CODE_DETAIL
}
