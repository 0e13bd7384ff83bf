/* Replacement for the SOAP client library's SoapObject: an element with named properties in
 * order. A property is a String (a leaf's text) or a nested SoapObject. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** The text of all properties joined; "" for an element with none. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Object value : values)
            text.append(value);
        return text.toString();
    }
}
