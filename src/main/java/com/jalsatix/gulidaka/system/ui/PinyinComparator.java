package com.jalsatix.gulidaka.system.ui;

import com.jalsatix.gulidaka.system.teacher.student.PersonDto;

import java.util.Comparator;

/**
 * Orders the student picker by sort letter: "☆" (teachers) first, then A to Z, then "#". Rows with
 * the same letter compare equal, so a stable sort keeps them together in their old order.
 */
public class PinyinComparator implements Comparator<PersonDto> {

    @Override
    public int compare(PersonDto o1, PersonDto o2) {
        String letter1 = o1.getSortLetters();
        String letter2 = o2.getSortLetters();
        // Equal letters return 0 before the special cases are checked, so two "☆" rows or two "#"
        // rows tie.
        if (letter1.equals(letter2)) {
            return 0;
        }
        if ("☆".equals(letter1) || "#".equals(letter2)) {
            return -1;
        }
        if ("☆".equals(letter2) || "#".equals(letter1)) {
            return 1;
        }
        // Single capital letters compare in A to Z order.
        return letter1.compareTo(letter2);
    }
}
