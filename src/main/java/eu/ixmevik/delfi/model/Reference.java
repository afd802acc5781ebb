package eu.ixmevik.delfi.model;

public class Reference {
    public Type type;
    public String id;
    public FeatureDiscovery feature_discovery;

    public Reference(){}

    private Reference(Type type, String id) {
        this.id = id;
        this.type = type;
    }

    public static Reference channel(String id) {
        return new Reference(Type.channel, id);
    }

    public static Reference dir(String id) {
        return new Reference(Type.dir, id);
    }

    public static Reference fromString(String value) {
        try {
            String data[] = value.split("://");

            return new Reference(Type.valueOf(data[0]), data[1]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Reference)) return false;

        Reference reference = (Reference) o;

        return id.equals(reference.id) && type == reference.type;
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        return type + "://" + id;
    }

    /**
     * A navbar button that is also a Reference, plus url and text. isExternal is true for any
     * non-empty url, and android may hold a nested platform-specific button.
     */
    public static class HeaderButton extends Reference{
        public String url;
        public String text;
        public Reference.HeaderButton android;

        public boolean isExternal(){
            return url != null && !url.isEmpty();
        }
    }
}
