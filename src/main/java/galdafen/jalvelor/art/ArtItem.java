package galdafen.jalvelor.art;

import app.jalvelor.common.AnimalUtils;

public class ArtItem
{
    // Index/id of piece
    public int id;

    // Alternate name
    public String altName;

    // Display name
    public String name;

    // Description of the piece
    public String description;

    public ArtItem(int index)
    {
        this.id = index;

        // Comma separated: alternate name, name, description
        String data = AnimalUtils.artData.get(id);
        // A plain comma split. The first three fields are used, so any comma inside a field shifts
        // the values. Fewer than three fields throws ArrayIndexOutOfBoundsException.
        String[] splits = data.split(",");

        this.altName = splits[0];
        this.name = splits[1];
        description = splits[2];
    }
}
