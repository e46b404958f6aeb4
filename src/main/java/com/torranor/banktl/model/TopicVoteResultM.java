/*
 * Holds one option's text, percent and id strings and turns option_checked into a boolean as it is
 * set.
 */
package com.torranor.banktl.model;

/** One option of a vote result with its percentage; option_checked "1" marks the user's choice. */
public class TopicVoteResultM {
    private String optionContent;
    /**
     * percent stays a String as given, so a caller that needs a number must parse it.
     */
    private String percent;
    private String optionId;
    private boolean optionChecked;

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public boolean getOptionChecked() {
        return optionChecked;
    }

    public void setOptionChecked(String option_checked) {
        // Only "1" marks the option; null gives false.
        this.optionChecked = "1".equals(option_checked);
    }
}
