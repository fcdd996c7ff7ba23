package com.jalsatix.gulidaka.system.event;

/**
 * A result on the task pad was graded: the new teacher score (half points), the comment
 * ("nothing" = unchanged) and the adapter position of the row.
 */
public class TaskPadUpdateEvent extends TaskPadEvent {

    String comment;
    /**
     * Half points, so 7 means three and a half.
     */
    int score;
    int position;

    public TaskPadUpdateEvent(String comment, int score, int position){
        // Type -1 and an empty msg keep this event apart from the 0–3 types of TaskPadEvent.
        super("", -1);
        this.comment = comment;
        this.score = score;
        this.position = position;
    }

    public String getComment(){
        return comment;
    }

    public int getScore(){
        return score;
    }

    public int getPosition(){
        return position;
    }

    @Override
    public String toString() {
        return "TaskPadUpdateEvent{" +
                "comment='" + comment + '\'' +
                ", score=" + score +
                ", position=" + position +
                '}';
    }
}
