package oracle.wireless.me.location;

/** Class representing a category in Yellow Pages.
 */
public class YPCategory
{

	public YPCategory()
	{

	}

	public YPCategory(String fullyqualifiedname, boolean isleaf)
	{
		_fullyqualifiedname = fullyqualifiedname;
		_isleaf = isleaf;
	}

	/** Returns just the name of this category, without the full path,
	 *  e.g., restaurant
	 */
	public String getName()
	{
		// A name with no slash, or one ending in a slash such as the root "/", gives an empty
		// name.
		if (_fullyqualifiedname == null)
			return "";

		if (_fullyqualifiedname.lastIndexOf('/') >= 0 &&
			_fullyqualifiedname.lastIndexOf('/') < (_fullyqualifiedname.length()-1))
			return _fullyqualifiedname.substring(_fullyqualifiedname.lastIndexOf('/')+1);

		return "";
	}

	/** Returns the fully qualified name of this category,
	 *  e.g., /shopping & retail/restaurant
	 */
	public String getFullyQualifiedName()
	{
		return _fullyqualifiedname;
	}

	/** Returns true is this category has no child categories,
	 *  false otherwise.
	 */
	public boolean isLeaf()
	{
		return _isleaf;
	}

	/** Returns the parent category of this category.
	 *  An empty YPCategory object is returned if this category is already the root category.
	 */
	public YPCategory getParent()
	{
		if (_fullyqualifiedname == null)
			return new YPCategory();

		// A slash only at index 0, as in "/dining", means the parent is the root, so a default
		// YPCategory with name "/" is returned. "/a/b" gives parent "/a".
		if (_fullyqualifiedname.lastIndexOf('/') > 0)
			return new YPCategory(_fullyqualifiedname.substring(0, _fullyqualifiedname.lastIndexOf('/')), false);
		else
			return new YPCategory();
	}


	/**
	 * A default category stands for the root.
	 */
	private String _fullyqualifiedname = "/";

	private boolean _isleaf = false;



}
