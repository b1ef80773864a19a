/*
 * Builds the greenDAO schema for package doubtpoint and writes the generated entity, DAO and
 * session classes into the folder given as the first argument. main adds five entities in turn:
 * Tag, User, Doubt, Lecture and Live. The order in which properties are added to each entity fixes
 * the parameter order of its generated constructor, and callers such as the tests depend on that
 * order.
 */
import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

/**
 * Generates the greenDAO classes of package doubtpoint (run at build time, see pom.xml).
 * Argument: the output folder.
 */
public class DoubtPointGenerator {

    public static void main(String[] args) throws Exception {
        // Schema version 1, with doubtpoint as the package of every generated class.
        Schema schema = new Schema(1, "doubtpoint");

        Entity tag = schema.addEntity("Tag");
        // Tag and Doubt use an int key named id rather than addIdProperty's Long key. A Tag is
        // built in property order, e.g. new Tag(1, "Algorithms", "GATE", "CS", 0, 0, 1) is id,
        // tag, domain, master_tag, parent, queries, rank.
        tag.addIntProperty("id").primaryKey().notNull();
        tag.addStringProperty("tag");
        tag.addStringProperty("domain");
        tag.addStringProperty("master_tag");
        tag.addIntProperty("parent").notNull();
        tag.addIntProperty("queries").notNull();
        tag.addIntProperty("rank").notNull();

        Entity user = schema.addEntity("User");
        // User, Lecture and Live take greenDAO's standard Long id key.
        user.addIdProperty();
        user.addStringProperty("name");
        user.addStringProperty("email");
        user.addStringProperty("pic");
        user.addStringProperty("domain");
        user.addStringProperty("master_tag");
        user.addIntProperty("doubts").notNull();
        user.addIntProperty("answers").notNull();
        user.addIntProperty("following").notNull();

        Entity doubt = schema.addEntity("Doubt");
        doubt.addIntProperty("id").primaryKey().notNull();
        doubt.addStringProperty("title");
        doubt.addStringProperty("question");
        doubt.addStringProperty("tags");
        doubt.addStringProperty("user");
        doubt.addStringProperty("domain");
        doubt.addStringProperty("master_tag");
        doubt.addIntProperty("views").notNull();
        doubt.addIntProperty("answers").notNull();
        doubt.addIntProperty("votes").notNull();

        Entity lecture = schema.addEntity("Lecture");
        lecture.addIdProperty();
        lecture.addStringProperty("subject");
        lecture.addStringProperty("prof");
        lecture.addStringProperty("topics");
        lecture.addStringProperty("stream");
        lecture.addStringProperty("video");
        lecture.addStringProperty("date");
        lecture.addStringProperty("start_time");

        Entity live = schema.addEntity("Live");
        live.addIdProperty();
        live.addStringProperty("name");

        // With no output folder argument, args[0] throws an index error before anything is
        // written.
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
