/*
 * Response holding a list of ids and four student counts; it stores the values as given and checks
 * no relation between them.
 */
package at.renvevik.model;

public class CommGroupParticipantNumberResponse {

    /**
     * Left null when the response has no ids, unlike the counts.
     */
    private java.util.List<Long> ids;
    /**
     * The counts are primitive ints, so a missing field reads as 0 and cannot be told apart from a
     * real zero.
     */
    private int studentsNumber;
    private int registeredStudentsNumber;
    private int studentsWithRegisteredRelativesNumber;
    private int studentsWithAnyRegistrationsNumber;

    public java.util.List<Long> getIds() {
        return ids;
    }

    public void setIds(java.util.List<Long> ids) {
        this.ids = ids;
    }

    public int getStudentsNumber() {
        return studentsNumber;
    }

    public void setStudentsNumber(int studentsNumber) {
        this.studentsNumber = studentsNumber;
    }

    public int getRegisteredStudentsNumber() {
        return registeredStudentsNumber;
    }

    public void setRegisteredStudentsNumber(int registeredStudentsNumber) {
        this.registeredStudentsNumber = registeredStudentsNumber;
    }

    public int getStudentsWithRegisteredRelativesNumber() {
        return studentsWithRegisteredRelativesNumber;
    }

    public void setStudentsWithRegisteredRelativesNumber(int studentsWithRegisteredRelativesNumber) {
        this.studentsWithRegisteredRelativesNumber = studentsWithRegisteredRelativesNumber;
    }

    public int getStudentsWithAnyRegistrationsNumber() {
        return studentsWithAnyRegistrationsNumber;
    }

    public void setStudentsWithAnyRegistrationsNumber(int studentsWithAnyRegistrationsNumber) {
        this.studentsWithAnyRegistrationsNumber = studentsWithAnyRegistrationsNumber;
    }
}
