package unnamed;

public abstract class MatchableBase extends Element
{

    public MatchableBase()
    {
    }

    public final boolean equals(Object o)
    {
        return this == o || (o instanceof Matchable) && matches(((Matchable)o).getElement());
    }

    abstract boolean matches(Element element);
}
