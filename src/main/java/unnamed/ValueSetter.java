package unnamed;

class ValueSetter
{

    public void setIntProperty(Object obj, int i)
    {
    }

    public void setCharSequenceProperty(Object obj, CharSequence charsequence)
    {
    }

    public void setBooleanProperty(Object obj, boolean flag)
    {
    }

}
