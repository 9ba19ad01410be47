/*
 * Holds a duration and a title as one immutable value; equals compares the floats with == and the
 * titles with Objects.equals, so two null titles match, and hashCode uses both fields.
 */
package com.galvilor.core.m3u8.data;

import java.util.Objects;

public class ExtInf {
    public final float duration;
    public final String title;

    public ExtInf(float duration, String title) {
        this.duration = duration;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExtInf) {
            ExtInf eObj = (ExtInf) obj;
            return duration == eObj.duration && Objects.equals(title, eObj.title);
        } else return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration, title);
    }
}
