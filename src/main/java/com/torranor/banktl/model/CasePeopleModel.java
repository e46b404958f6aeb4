/*
 * Plain holder of two doubles and a string, with accessors that do no checks. Percent is not
 * derived from max here, so callers must set both.
 */
package com.torranor.banktl.model;

public class CasePeopleModel {
    private double max;
    private String case_people;
    private double percent;

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public String getCase_people() {
        return case_people;
    }

    public void setCase_people(String case_people) {
        this.case_people = case_people;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
