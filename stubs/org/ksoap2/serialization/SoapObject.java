// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named element in a namespace whose
// children are written in the order they were added.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /** Adds the object as a child element named after it, in its own namespace (as ksoap2 does). */
    public SoapObject addSoapObject(SoapObject soapObject) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = soapObject.name;
        propertyInfo.namespace = soapObject.namespace;
        propertyInfo.value = soapObject;
        properties.add(propertyInfo);
        return this;
    }
}
