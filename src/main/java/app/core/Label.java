/*
 * Holds a string with a kind number that defaults to 2; only the string can be read back.
 */
package app.core;

public final class Label {
  private String label;

  private int kind;

  public final String getLabel() {
    return this.label;
  }

  public Label(String literal) {
    this(literal, 2);
  }

  public Label(String value, int type) {
    this.label = value;
    this.kind = type;
  }
}
