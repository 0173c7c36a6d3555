/*
 * Base setter hooks whose three methods ignore both the target object and the value.
 */
package unnamed;

class ValueSetter
{

    public void setIntProperty(Object obj, int value)
    {
    }

    public void setCharSequenceProperty(Object obj, CharSequence value)
    {
    }

    public void setBooleanProperty(Object obj, boolean value)
    {
    }

}
