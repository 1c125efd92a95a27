// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: one named child of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    String namespace;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Kept for the API only: the written type follows the value (text, byte[] or SoapObject). */
    public void setType(Object type) {
    }
}
