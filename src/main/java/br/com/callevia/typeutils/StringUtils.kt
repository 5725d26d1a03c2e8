package br.com.callevia.typeutils

@JvmOverloads
fun replaceString(search : String , replace : String? , buf : StringBuilder , replaceAll : Boolean = true){
    // A null replacement deletes every match.
    var replace =  replace ?: ""
    var index = 0
    // when the replacement contains the search text, skip past it to avoid replacing it again
    val replaceConstainsSearch  = replace.indexOf(search) > -1
    while(buf.indexOf(search, index).also{ index = it } > -1){
        buf.replace(index,index+search.length,replace)
        if(replaceConstainsSearch) index += replace.length
        // With replaceAll false, only the first occurrence is replaced.
        if(!replaceAll) break
    }
}
