/*
 * Mutable record; insertKeySkills writes both text fields into KeySkills.
 */
package com.fentevo.rremsapp.base.models;

public class KeySkills {
    public String KEY_SKILL_ID;
    public String KEY_SKILL;
}
