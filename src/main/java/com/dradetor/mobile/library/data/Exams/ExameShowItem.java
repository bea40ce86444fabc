/*
 * One visible row in the flattened exam list. It holds the row's level plus index positions that
 * point into the nested lab → group → code → detail data. Index fields the row's level does not
 * use are set to -1. A row is reached by reading the indices in order: the lab list first, then
 * that lab's group list, and so on. The constructors differ only in how many indices they take and
 * in the default expand state.
 */
package com.dradetor.mobile.library.data.Exams;

public class ExameShowItem {

    private ExameCellType type;
    private int labIndex;
    private int groupIndex;
    private int codeIndex;
    private int detailIndex;
    private boolean extend;
    /**
     * No constructor sets this, so it starts at 0.0f until setHeight is called.
     */
    private float height;

    /**
     * Only the lab index is known, so every deeper index is -1 and the row starts collapsed.
     */
    public ExameShowItem(ExameCellType type, int labIndex){
        this.type = type;
        this.labIndex = labIndex;
        this.groupIndex = -1;
        this.codeIndex = -1;
        this.detailIndex = -1;
        this.extend = false;
    }

    public ExameShowItem(ExameCellType type, int labIndex, int groupIndex){
        this.type = type;
        this.labIndex = labIndex;
        this.groupIndex = groupIndex;
        this.codeIndex = -1;
        this.detailIndex = -1;
        this.extend = false;
    }

    /**
     * Example: new ExameShowItem(CODE, 0, 2, 1) gives lab 0, group 2, code 1, detail -1, with
     * extend true. The type argument is stored as given and is never checked against how many
     * indices were supplied.
     */
    public ExameShowItem(ExameCellType type, int labIndex, int groupIndex, int codeIndex){
        this.type = type;
        this.labIndex = labIndex;
        this.groupIndex = groupIndex;
        this.codeIndex = codeIndex;
        this.detailIndex = -1;
        this.extend = true;
    }

    /**
     * Like the four-index form, this one defaults extend to true.
     */
    public ExameShowItem(ExameCellType type, int labIndex, int groupIndex, int codeIndex, int detailIndex){
        this.type = type;
        this.labIndex = labIndex;
        this.groupIndex = groupIndex;
        this.codeIndex = codeIndex;
        this.detailIndex = detailIndex;
        this.extend = true;
    }

    /**
     * Only this constructor takes the expand state from the caller instead of fixing a default.
     */
    public ExameShowItem(ExameCellType type, int labIndex, int groupIndex, int codeIndex, int detailIndex, boolean extend){
        this.type = type;
        this.labIndex = labIndex;
        this.groupIndex = groupIndex;
        this.codeIndex = codeIndex;
        this.detailIndex = detailIndex;
        this.extend = extend;
    }

    public ExameCellType getType() {
        return type;
    }

    public void setType(ExameCellType type) {
        this.type = type;
    }

    public int getLabIndex() {
        return labIndex;
    }

    public void setLabIndex(int labIndex) {
        this.labIndex = labIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getCodeIndex() {
        return codeIndex;
    }

    public void setCodeIndex(int codeIndex) {
        this.codeIndex = codeIndex;
    }

    public int getDetailIndex() {
        return detailIndex;
    }

    public void setDetailIndex(int detailIndex) {
        this.detailIndex = detailIndex;
    }

    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
