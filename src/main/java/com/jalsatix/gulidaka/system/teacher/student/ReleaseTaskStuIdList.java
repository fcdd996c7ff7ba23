package com.jalsatix.gulidaka.system.teacher.student;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the ids of the students that start out selected when the picker opens for a new task.
 */
public class ReleaseTaskStuIdList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<String> studentIdList;

    public ReleaseTaskStuIdList(List<String> studentIdList) {
        // Copies into an ArrayList, which is Serializable, so later changes to the caller's list
        // do not show here. A null list throws.
        this.studentIdList = new ArrayList<String>(studentIdList);
    }

    public List<String> getStudentIdList() {
        return studentIdList;
    }
}
