/*
 * Maps the values 0, 1 and 2 to the thread kinds MAIN, MIRQ and SIRQ.
 */
package org.talvevan.ide.tools.trace.flame;

public enum ThreadType {
    MAIN(0), MIRQ(1), SIRQ(2);
    private final int value;

    private ThreadType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Searches the constants in order; any other value, e.g. 3, throws IllegalArgumentException.
     */
    public static ThreadType fromValue(int value) {
      for (ThreadType t : values()) {
        if (t.getValue() == value) {
          return t;
        }
      }
      throw new IllegalArgumentException("Unknown thread value: " + value);
    }
  }
