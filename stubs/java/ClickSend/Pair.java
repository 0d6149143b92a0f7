// Stand-in written for this project: the Pair class of the generated ClickSend Java client, which
// no registry serves; only ClickSend.auth.Authentication names it.
package ClickSend;

/**
 * One query parameter: a name and its value.
 */
public class Pair {

    private final String name;
    private final String value;

    public Pair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
